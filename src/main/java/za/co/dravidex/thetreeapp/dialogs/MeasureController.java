/*
 * Prepares and shows a MeasureFragment for entering a whole number for a countable StructureNode,
 * then checks the entry against bounds taken from the node's children. The constructor fills the
 * params object from MeasureFragment.getDialogParams and collects the largest MAX limit and
 * smallest MIN limit among reachable children. It installs OK and Cancel listeners before showing
 * the fragment. OK reads the text back from the same params object, reports a changed value to the
 * ValueListener, and leaves with a back press; Cancel only goes back.
 */
package za.co.dravidex.thetreeapp.dialogs;

import android.widget.Toast;

import za.co.BotanicalTreePro.R;
import za.co.dravidex.thetreeapp.MainActivity;
import za.co.dravidex.thetreeapp.ui.smartsearch.StructureNode;

public class MeasureController {

	public interface ValueListener {
		/**
		 * Called when a value is selected
		 * @param newValue new value returned
		 */
		void onValueSelected(int newValue);
	}

	private final MainActivity activity;
	ValueListener valueListener;
	int currentLimit;
	int maxLimit;
	int minLimit;
	boolean hasMax;
	boolean hasMin;
	String inputText;

	/**
	 * Entry point for the number edit dialog / fragment
	 *
	 * @param callingActivity activity context
	 * @param limitNode Number selection node
	 * @param parent listener to return selected value to
	 */
	public MeasureController(final MainActivity callingActivity , StructureNode limitNode, ValueListener parent)
	{
		activity = callingActivity;
		// On this early return valueListener stays null and no fragment is shown.
		if (limitNode == null || !limitNode.isChildCountable || limitNode.children == null || limitNode.children.isEmpty())
			return;
		valueListener = parent;

		final MeasureFragment.MeasureDialogParams params = MeasureFragment.getDialogParams(true);
		params.title = limitNode.description;
		// The measure option is enabled only when the description contains "mm".
		params.measureEnabled = limitNode.description != null && limitNode.description.contains("mm");
		// A negative sizeLimit means no value yet, so the field starts empty.
		params.text = limitNode.sizeLimit < 0 ? "" : Integer.toString(limitNode.sizeLimit);
		currentLimit = limitNode.sizeLimit;
		// maxLimit starts at 0 and minLimit at Integer.MAX_VALUE so the first MAX or MIN child
		// replaces them; for example, children MAX 10, MAX 20 and MIN 2 give maxLimit 20 and
		// minLimit 2.
		maxLimit = 0;
		minLimit = Integer.MAX_VALUE;
		hasMax = false;
		hasMin = false;
		for (StructureNode child : limitNode.children)
		{
			// Unreachable children add no bound.
			if (child.isUnreachable)
				continue;
			switch (child.limitType) {
				default:
					break;

				case MAX:
					if (child.sizeLimit > maxLimit)
						maxLimit = child.sizeLimit;
					hasMax = true;
					break;

				case MIN:
					if (child.sizeLimit < minLimit)
						minLimit = child.sizeLimit;
					hasMin = true;
					break;
			}
		}
		params.positiveTextRes = R.string.ok;
		params.positiveListener = new MeasureFragment.MeasureValueListener() {
			@Override
			public void onValueSet(int newValue) {
				// The entry is taken from params.text, the shared object the fragment edits, not
				// from newValue.
				inputText = params.text;
				try {
					// Empty text maps to -1, which is always accepted and clears the value. With
					// MIN 2 and MAX 20, "15" passes, "25" shows the range toast and keeps the
					// fragment open, and "" passes as -1.
					int value = inputText.isEmpty() ? -1 : Integer.parseInt(inputText);
					boolean isOk = value == -1;
					if (!isOk) {
						if (hasMax && hasMin) {
							if (value <= maxLimit && value >= minLimit)
								isOk = true;
							else
								Toast.makeText(callingActivity, callingActivity.getString(R.string.error_countable_out_of_range, minLimit, maxLimit), Toast.LENGTH_SHORT).show();
						} else if (hasMax) {
							if (value <= maxLimit)
								isOk = true;
							else
								Toast.makeText(callingActivity, callingActivity.getString(R.string.error_countable_exceding_max, maxLimit), Toast.LENGTH_SHORT).show();
						} else if (hasMin) {
							if (value >= minLimit)
								isOk = true;
							else
								Toast.makeText(callingActivity, callingActivity.getString(R.string.error_countable_exceding_min, minLimit), Toast.LENGTH_SHORT).show();
						} else {
							isOk = true;
						}
					}
					if (isOk) {
						// The listener is called only for a real change; for example, clearing a
						// node whose sizeLimit is already -1 just goes back.
						if (valueListener != null && currentLimit != value)
							valueListener.onValueSelected(value);
						goBack();
					}
				} catch (NumberFormatException e) {
					// Non-numeric text, or a number outside int range, gets the same bound message
					// as an out-of-range value and keeps the fragment open.
					e.printStackTrace();
					if (hasMax && hasMin)
						Toast.makeText(callingActivity, callingActivity.getString(R.string.error_countable_out_of_range, minLimit, maxLimit), Toast.LENGTH_SHORT).show();
					else if (hasMax)
						Toast.makeText(callingActivity, callingActivity.getString(R.string.error_countable_exceding_max, maxLimit), Toast.LENGTH_SHORT).show();
					else  if (hasMin)
						Toast.makeText(callingActivity, callingActivity.getString(R.string.error_countable_exceding_min, minLimit), Toast.LENGTH_SHORT).show();
					else
						Toast.makeText(callingActivity, callingActivity.getString(R.string.error_value_out_of_range), Toast.LENGTH_SHORT).show();
				}
			}
		};
		params.negativeTextRes = R.string.cancel;
		params.negativeListener = new MeasureFragment.MeasureValueListener() {
			@Override
			public void onValueSet(int newValue) {
				goBack();
			}
		};
		// Shown last, once the params object and both listeners are set.
		callingActivity.showFragment(new MeasureFragment(), "MeasureFragment");
	}

	private void goBack() {
		// Delegates to the activity's back-press handling.
		activity.onBackPressed();
	}
}
