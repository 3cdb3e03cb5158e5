package za.co.dravidex.thetreeapp.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import za.co.BotanicalTreePro.R;
import za.co.dravidex.thetreeapp.ui.view.AlegreyaTextView;

/**
 * Dialog with yes, no and remind buttons, built through CommunityDialogBuilder.
 */
public class CommunityDialog extends Dialog {
	public CommunityDialog(Context context) {
		super(context);
	}

	public CommunityDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * Helper class for creating a custom dialog
	 */
	public static class CommunityDialogBuilder {
		/**
		 * The context is used both to inflate the layout and to resolve string resources.
		 */
		private Context context;
		private String title;
		private String message;
		private String yesLabel;
		private String noLabel;
		private OnClickListener yesListener;
		private OnClickListener noListener;
		private OnClickListener remindListener;

		private View customView;

		public CommunityDialogBuilder(Context context) {
			this.context = context;
		}

		/**
		 * Create the custom dialog
		 */
		public CommunityDialog create() {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// instantiate the dialog with the custom Theme
			final CommunityDialog dialog = new CommunityDialog(context,R.style.Dialog);
			// Inflated with a null root, so the layout gets its params when it is added to the
			// dialog.
			View layout = inflater.inflate(R.layout.dialog_community_subscription,null);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			// set the dialog title
			((AlegreyaTextView) layout.findViewById(R.id.dialog_yes_no_title)).setText(title);

			((Button) layout.findViewById(R.id.btnCommunityYes))
					.setOnClickListener(new View.OnClickListener() {
						// All three buttons report BUTTON_POSITIVE as the which value. Callers
						// tell the buttons apart by which listener fires, not by which. A button
						// whose listener was never set throws when tapped, so all three must be
						// set before the dialog is shown.
						public void onClick(View v) {
							yesListener.onClick(dialog,
									DialogInterface.BUTTON_POSITIVE);
						}
					});

			// set the cancel button
			((Button) layout.findViewById(R.id.btnCommunityNo))
					.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							noListener.onClick(dialog,
									DialogInterface.BUTTON_POSITIVE);
						}
					});

			// set the remind button
			((Button) layout.findViewById(R.id.btnCommunityRemind))
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							remindListener.onClick(dialog,
									DialogInterface.BUTTON_POSITIVE);
						}
					});
			dialog.setContentView(layout);
			return dialog;
		}

		public CommunityDialogBuilder setCustomView(View v) {
			customView = v;
			return this;
		}

		/**
		 * Set the text for the dialog
		 *
		 * @param message
		 *            The resource id of the text
		 */
		public CommunityDialogBuilder setMessage(int message) {
			// The resource must be plain text, because the CharSequence from getText is cast to
			// String. The same applies to every int overload here.
			this.message = (String) context.getText(message);
			return this;
		}

		/**
		 * Set the text for the dialog
		 *
		 * @param message
		 *            The text
		 */
		public CommunityDialogBuilder setMessage(String message) {
			this.message = message;
			return this;
		}

		/**
		 * Set the negative button resource and listener
		 */
		public CommunityDialogBuilder setNegativeButton(int noText,
				OnClickListener listener) {
			this.noLabel = (String) context.getText(noText);
			this.noListener = listener;
			return this;
		}

		/**
		 * Set the negative button text and listener
		 */
		public CommunityDialogBuilder setNegativeButton(String noText,
				OnClickListener listener) {
			this.noLabel = noText;
			this.noListener = listener;
			return this;
		}

		/**
		 * Set the remind button text and listener
		 */
		public CommunityDialogBuilder setNeutralButton(int noText,
													   OnClickListener listener) {
			this.noLabel = (String) context.getText(noText);
			this.remindListener = listener;
			return this;
		}

		/**
		 * Set the remind button text and listener
		 */
		public CommunityDialogBuilder setNeutralButton(String noText,
													   OnClickListener listener) {
			this.noLabel = noText;
			this.remindListener = listener;
			return this;
		}


		/**
		 * Set the dialog title from resource
		 */
		public CommunityDialogBuilder setTitle(int title) {
			// Only the title is written to the layout in create.
			this.title = (String) context.getText(title);
			return this;
		}

		/**
		 * Set the dialog title from String
		 */
		public CommunityDialogBuilder setTitle(String title) {
			this.title = title;
			return this;
		}

		/**
		 * Set the positive button resource and listener
		 */
		public CommunityDialogBuilder setPositiveButton(int yesText,
				OnClickListener listener) {
			this.yesLabel = (String) context.getText(yesText);
			this.yesListener = listener;
			return this;
		}

		/**
		 * Set the positive button text and listener
		 */
		public CommunityDialogBuilder setPositiveButton(String yesText,
				OnClickListener listener) {
			this.yesLabel = yesText;
			this.yesListener = listener;
			return this;
		}
	}
}
