/*
 * Shows a numeric entry dialog for a structure node whose children are countable, prefilled with
 * the node's current size limit. The constructor derives an allowed range from the reachable
 * children: the largest MAX limit and the smallest MIN limit. The confirm button checks the typed
 * number against that range and shows a toast for each kind of violation. A valid value goes to
 * CountableValueListener only when it differs from the node's original limit, and then the dialog
 * closes; cancel just closes it.
 */
package za.co.dravidex.thetreeapp.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import za.co.BotanicalTreePro.R;
import za.co.dravidex.thetreeapp.ui.smartsearch.StructureNode;
import za.co.dravidex.thetreeapp.ui.view.AlegreyaButton;
import za.co.dravidex.thetreeapp.ui.view.AlegreyaEditText;

public class CountableEditDialog extends Dialog {

    /**
     * Receives the confirmed count; it is not called when the confirmed value equals the node's
     * original size limit.
     */
    public interface CountableValueListener {
        void onValueSet(int value);
    }

    private AlegreyaEditText editText;
    private CountableValueListener valueListener;
    /**
     * Largest sizeLimit among reachable MAX children; it starts at 0 and only matters when
     * hasMaxLimit is set.
     */
    private int maxLimit;
    /**
     * Smallest sizeLimit among reachable MIN children; it starts at Integer.MAX_VALUE so the first
     * MIN child always replaces it.
     */
    private int minLimit;

    private boolean hasMaxLimit;
    private boolean hasMinLimit;

    /**
     * The node's limit when the dialog opened, kept so the listener is skipped if the user
     * confirms an unchanged value.
     */
    int originalSizeLimit;

    public CountableEditDialog(Context context, StructureNode structureNode, CountableValueListener valueListener) {

        super(context);

        if (structureNode == null || !structureNode.isChildCountable || structureNode.children == null || structureNode.children.isEmpty())
            dismiss();

        setContentView(R.layout.dialog_edit_text);


        this.valueListener = valueListener;

        TextView title = ((TextView)findViewById(R.id.dialog_edit_text_title));
        title.setText(structureNode.description);

        editText = ((AlegreyaEditText)findViewById(R.id.dialog_edit_text));
        int limit = structureNode.sizeLimit;
        // A limit of -1 is shown as an empty field; confirming it empty parses to 0, which differs
        // from -1, so the listener then receives 0.
        editText.setText(limit == -1 ? "" : Integer.toString(limit));
        // Selecting the prefilled number lets the first keystroke replace it.
        editText.selectAll();

        String text;

        Button positive = ((AlegreyaButton) findViewById(R.id.dialog_button_positive));
        Button negative = ((AlegreyaButton) findViewById(R.id.dialog_button_negative));

        text = getContext().getString(R.string.button_confirm);
        positive.setText(text);

        text = getContext().getString(R.string.button_cancel);
        negative.setText(text);

        originalSizeLimit = structureNode.sizeLimit;

        //Calculate max and min limit
        maxLimit = 0;
        minLimit = Integer.MAX_VALUE;

        hasMaxLimit = false;
        hasMinLimit = false;

        // Example: reachable children MAX 10, MAX 20, MIN 5 and MIN 2 give maxLimit 20 and
        // minLimit 2, so 25 triggers the out-of-range toast and 3 is accepted; unreachable
        // children are skipped entirely.
        for ( StructureNode child : structureNode.children) {

            if ( !child.isUnreachable) { // If child is unreachable, then we don't take it as a valid option in the limit factor
                switch (child.limitType) {
                    case MAX:
                        if (child.sizeLimit > maxLimit)
                            maxLimit = child.sizeLimit;
                        hasMaxLimit = true;
                        break;
                    case MIN:
                        if (child.sizeLimit < minLimit)
                            minLimit = child.sizeLimit;
                        hasMinLimit = true;
                        break;
                }
            }
        }

        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String text = editText.getText().toString();
                boolean isValid = false;

                try {
                    // Empty input counts as 0, and 0 skips every range check below, so it is
                    // always accepted.
                    int value = text.isEmpty() ? 0 : Integer.parseInt(text);

                    // When both bounds exist, one combined message names the whole range instead
                    // of only the side that was broken.
                    if (value != 0 && hasMaxLimit && hasMinLimit && (value > maxLimit || value < minLimit)) {

                        // There has been max & min limits set
                        Toast.makeText(CountableEditDialog.this.getContext(), CountableEditDialog.this.getContext().getString(R.string.error_countable_out_of_range, minLimit, maxLimit), Toast.LENGTH_SHORT).show();

                    } else if (hasMaxLimit && value > maxLimit && value != 0) {

                        Toast.makeText(CountableEditDialog.this.getContext(), CountableEditDialog.this.getContext().getString(R.string.error_countable_exceding_max, maxLimit) , Toast.LENGTH_SHORT).show();

                    } else if (hasMinLimit && value < minLimit && value != 0) {

                        Toast.makeText(CountableEditDialog.this.getContext(), CountableEditDialog.this.getContext().getString(R.string.error_countable_exceding_min, minLimit), Toast.LENGTH_SHORT).show();

                    } else {
                        isValid = true;
                    }

                    if (isValid) {
                        // The dialog closes on any valid value, even when the listener is skipped
                        // because nothing changed.
                        if (CountableEditDialog.this.valueListener != null && originalSizeLimit != value)
                            CountableEditDialog.this.valueListener.onValueSet(value);
                        CountableEditDialog.this.dismiss();
                    }

                } catch (NumberFormatException e) {
                    // Reached for text that Integer.parseInt rejects, such as a number beyond the
                    // int range; the toast reports whichever limits exist, or a generic message
                    // when there are none.
                    e.printStackTrace();

                    if (hasMaxLimit && hasMinLimit) {

                        // There has been max & min limits set
                        Toast.makeText(CountableEditDialog.this.getContext(), CountableEditDialog.this.getContext().getString(R.string.error_countable_out_of_range, minLimit, maxLimit), Toast.LENGTH_SHORT).show();

                    } else if (hasMaxLimit) {

                        Toast.makeText(CountableEditDialog.this.getContext(), CountableEditDialog.this.getContext().getString(R.string.error_countable_exceding_max, maxLimit), Toast.LENGTH_SHORT).show();

                    } else if (hasMinLimit) {

                        Toast.makeText(CountableEditDialog.this.getContext(), CountableEditDialog.this.getContext().getString(R.string.error_countable_exceding_min, minLimit), Toast.LENGTH_SHORT).show();

                    } else {
                        Toast.makeText(CountableEditDialog.this.getContext(), CountableEditDialog.this.getContext().getString(R.string.error_value_out_of_range), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CountableEditDialog.this.dismiss();
            }
        });
    }

}
