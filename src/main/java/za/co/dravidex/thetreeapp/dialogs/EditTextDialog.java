/*
 * Provides a themed single-line text-entry dialog, assembled by EditTextBuilder. The builder
 * collects the title, prefilled text, button labels and listeners. create() then inflates the
 * layout, optionally sizes a ruler image to a fixed physical size, wires the buttons and hands the
 * edit field to the dialog. Callers read the entry through getText() or getEditText(). Button
 * clicks only forward to the supplied listener with the dialog and the button constant, so closing
 * the dialog is left to that listener.
 */
package za.co.dravidex.thetreeapp.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import za.co.BotanicalTreePro.R;
import za.co.dravidex.thetreeapp.ui.view.AlegreyaButton;
import za.co.dravidex.thetreeapp.ui.view.AlegreyaEditText;
import za.co.dravidex.thetreeapp.utils.BaseApp;

public class EditTextDialog extends Dialog {

    private static final String TAG = "EditTextDialog";

    /**
     * The ruler dimensions in inches, converted to pixels with the screen DPI.
     */
    private static final float RULE_WIDTH = 7.086614f;
    private static final float RULE_HEIGHT = 12.204724f;

    private static int ruleHeightPx = 0;
    private static int ruleWidthPx = 0;

    /**
     * Computes the ruler's pixel size by multiplying the inch constants by the display's
     * horizontal and vertical DPI, and caches it in static fields shared by all these dialogs.
     * Example: an xdpi and ydpi of 160 give 1133 by 1952 pixels after truncation. The cache check
     * looks only at ruleHeightPx, so a height that truncates to 0 is recomputed on the next call.
     */
    private static void setRuleSize(ImageView ruler) {
        if (ruleHeightPx == 0) {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            WindowManager wm = (WindowManager) BaseApp.getInstance().getSystemService(Context.WINDOW_SERVICE);
            if (wm != null) {
                wm.getDefaultDisplay().getMetrics(displayMetrics);
            }
            ruleWidthPx = (int) (displayMetrics.xdpi * RULE_WIDTH);
            ruleHeightPx = (int) (displayMetrics.ydpi * RULE_HEIGHT);
        }
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ruleWidthPx, ruleHeightPx);
        ruler.setLayoutParams(params);
        Log.d(TAG, "Setting rule size to " + ruleWidthPx + ", " + ruleHeightPx);
    }

    /**
     * Set only by EditTextBuilder.create(); dialogs built with the constructors directly keep it
     * null, so getText() returns null for them.
     */
    AlegreyaEditText editText;

    public EditTextDialog(final Context context) {
        super(context);
    }

    private void setEditText(AlegreyaEditText editText) {
        this.editText = editText;
    }

    public AlegreyaEditText getEditText() {
        return editText;
    }

    public String getText() {
        return (editText == null ? null : editText.getText().toString());
    }

    public EditTextDialog(Context context, int theme) {
        super(context, theme);
    }


    /**
     * Fluent builder: each setter stores one value and returns the builder, and nothing is applied
     * until create(), so setter order does not matter and a repeated setter overwrites the earlier
     * value.
     */
    public static class EditTextBuilder {
        private Context context;
        private String title;
        private String message;
        private String positiveText;
        private String negativeText;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;

        /**
         * When false, create() removes the ruler image from the layout with GONE instead of sizing
         * it.
         */
        private boolean showMeasure;

        public EditTextBuilder(Context context) {
            this.context = context;
        }

        public EditTextDialog create() {

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final EditTextDialog dialog = new EditTextDialog(context, R.style.Dialog);
            View view = inflater.inflate(R.layout.dialog_edit_text, null);

            ImageView ruler = (ImageView) view.findViewById(R.id.dialog_measure_bg);
            if (showMeasure) {
                setRuleSize(ruler);
            } else {
                ruler.setVisibility(View.GONE);
            }

            AlegreyaEditText editText = ((AlegreyaEditText)view.findViewById(R.id.dialog_edit_text));
            // Forced to one line whatever the layout declares; the message, if any, becomes
            // editable prefilled text rather than a label.
            editText.setSingleLine();
            if (message != null) {
                editText.setText(message);
            }


            ((TextView)view.findViewById(R.id.dialog_edit_text_title)).setText(title);

            // A null label hides the button; a label with no listener leaves a visible button
            // whose clicks do nothing here.
            if (positiveText != null) {
                Button positive = ((AlegreyaButton) view.findViewById(R.id.dialog_button_positive));
                positive.setText(positiveText);
                if (positiveListener != null) {
                    positive.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Passes the dialog itself and BUTTON_POSITIVE; the dialog stays open
                            // unless the listener dismisses it.
                            positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                        }
                    });
                }
            } else {
                view.findViewById(R.id.dialog_button_positive).setVisibility(View.GONE);
            }
            if (negativeText != null) {
                Button negative = ((AlegreyaButton) view.findViewById(R.id.dialog_button_negative));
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
                view.findViewById(R.id.dialog_button_negative).setVisibility(View.GONE);
            }

            // Handing over the edit field is what makes getText() and getEditText() usable on the
            // returned dialog.
            dialog.setContentView(view);
            dialog.setEditText(editText);

            return dialog;
        }

        public EditTextBuilder setNegativeButton(int textRes, DialogInterface.OnClickListener negativeListener) {
            negativeText = (String) context.getText(textRes);
            this.negativeListener = negativeListener;
            return this;
        }

        public EditTextBuilder setNegativeButton(String text, DialogInterface.OnClickListener negativeListener) {
            negativeText = text;
            this.negativeListener = negativeListener;
            return this;
        }

        public EditTextBuilder setPositiveButton(int textRes, DialogInterface.OnClickListener positiveListener) {
            positiveText = (String) context.getText(textRes);
            this.positiveListener = positiveListener;
            return this;
        }

        public EditTextBuilder setPositiveButton(String text, DialogInterface.OnClickListener positiveListener) {
            positiveText = text;
            this.positiveListener = positiveListener;
            return this;
        }

        public EditTextBuilder setShowMeasure(boolean showMeasure) {
            this.showMeasure = showMeasure;
            return this;
        }

        /**
         * Unlike the other resource overloads in this builder, this one uses getString rather than
         * casting the result of getText.
         */
        public EditTextBuilder setMessage(int textRes) {
            message = context.getString(textRes);
            return this;
        }

        public EditTextBuilder setMessage(String text) {
            message = text;
            return this;
        }

        public EditTextBuilder setTitle(int titleRes) {
            title = (String) context.getText(titleRes);
            return this;
        }

        public EditTextBuilder setTitle(String title) {
            this.title = title;
            return this;
        }
    }

}
