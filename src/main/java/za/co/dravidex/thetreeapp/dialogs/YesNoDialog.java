/*
 * Builds a themed confirmation dialog with a title, up to two buttons and a body that is a
 * message, a view supplied by the caller, or nothing. YesNoBuilder gathers the pieces through
 * chained setters. create() inflates the layout, fills it and returns the dialog. Button clicks
 * forward to the given DialogInterface.OnClickListener with the dialog and the button constant, so
 * dismissal is left to the listener.
 */
package za.co.dravidex.thetreeapp.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import za.co.BotanicalTreePro.R;
import za.co.dravidex.thetreeapp.ui.view.AlegreyaButton;
import za.co.dravidex.thetreeapp.ui.view.AlegreyaTextView;

public class YesNoDialog extends Dialog {

    public YesNoDialog(Context context, int theme) {
        super(context, theme);
    }

    public YesNoDialog(Context context) {
        super(context);
    }

    /**
     * Setters only store values and return the builder; everything is applied in create(), so they
     * can be called in any order, and a later call to the same setter replaces the earlier value.
     */
    public static class YesNoBuilder {
        private Context context;
        private View contentView;
        private String title;
        private String message;
        private String positiveText;
        private String negativeText;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;

        public YesNoBuilder(Context context) {
            this.context = context;
        }

        public YesNoDialog create() {

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Created before the buttons are wired so each click handler can pass this same dialog
            // instance to its listener.
            final YesNoDialog dialog = new YesNoDialog(context, R.style.Dialog);
            View view = inflater.inflate(R.layout.dialog_yes_no, null);
            dialog.addContentView(view, new ViewGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

            ((AlegreyaTextView)view.findViewById(R.id.dialog_yes_no_title)).setText(title);

            // A null label hides the button; a label without a listener shows a button that does
            // nothing on click here.
            if (positiveText != null) {
                Button positive = ((AlegreyaButton) view.findViewById(R.id.dialog_yes_no_button_positive));
                positive.setText(positiveText);
                if (positiveListener != null) {
                    positive.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Nothing dismisses the dialog here; the listener must call dismiss if
                            // the dialog should close.
                            positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                        }
                    });
                }
            } else {
                view.findViewById(R.id.dialog_yes_no_button_positive).setVisibility(View.GONE);
            }
            if (negativeText != null) {
                Button negative = ((AlegreyaButton) view.findViewById(R.id.dialog_yes_no_button_negative));
                negative.setText(negativeText);
                if (negativeListener != null) {
                    negative.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                        }
                    });
                }
            } else {
                view.findViewById(R.id.dialog_yes_no_button_negative).setVisibility(View.GONE);
            }
            // A message takes priority, and the custom view is then never added. Otherwise a
            // custom view replaces all children of the content area at full width and wrapped
            // height. With neither, the whole content area is hidden.
            if (message != null) {
                ((TextView)view.findViewById(R.id.dialog_yes_no_message)).setText(message);
            } else if (contentView != null) {
                ((LinearLayout)view.findViewById(R.id.dialog_yes_no_content)).removeAllViews();
                ((LinearLayout)view.findViewById(R.id.dialog_yes_no_content)).addView(contentView, new ViewGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            } else {
                view.findViewById(R.id.dialog_yes_no_content).setVisibility(View.GONE);
            }
            dialog.setContentView(view);
            return dialog;
        }

        /**
         * Only used when no message has been set.
         */
        public YesNoBuilder setCustomView(View contentView) {
            this.contentView = contentView;
            return this;
        }

        public YesNoBuilder setMessage(int textRes) {
            message = (String) context.getText(textRes);
            return this;
        }

        public YesNoBuilder setMessage(String text) {
            message = text;
            return this;
        }

        public YesNoBuilder setNegativeButton(int textRes, DialogInterface.OnClickListener negativeListener) {
            negativeText = (String) context.getText(textRes);
            this.negativeListener = negativeListener;
            return this;
        }

        public YesNoBuilder setNegativeButton(String text, DialogInterface.OnClickListener negativeListener) {
            negativeText = text;
            this.negativeListener = negativeListener;
            return this;
        }

        public YesNoBuilder setPositiveButton(int textRes, DialogInterface.OnClickListener positiveListener) {
            positiveText = (String) context.getText(textRes);
            this.positiveListener = positiveListener;
            return this;
        }

        public YesNoBuilder setPositiveButton(String text, DialogInterface.OnClickListener positiveListener) {
            positiveText = text;
            this.positiveListener = positiveListener;
            return this;
        }

        public YesNoBuilder setTitle(int titleRes) {
            title = (String) context.getText(titleRes);
            return this;
        }

        public YesNoBuilder setTitle(String title) {
            this.title = title;
            return this;
        }
    }

}
