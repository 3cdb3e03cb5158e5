/*
 * Shows a numeric entry screen as a fragment whose settings live in a MeasureDialogParams object
 * stored on the app container rather than in fragment arguments. Callers fill the params from
 * getDialogParams(true) before showing the fragment. onCreateView reads them with
 * getDialogParams(false), optionally shows a ruler image scaled to the screen DPI with a
 * calibration warning, and wires the buttons to the listeners in the params. The positive button
 * copies the typed text back into params.text, so the value survives view recreation and is
 * available from the params when the listener runs.
 */
package za.co.dravidex.thetreeapp.dialogs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Matrix;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import za.co.BotanicalTreePro.R;
import za.co.dravidex.thetreeapp.containers.AppContainer;
import za.co.dravidex.thetreeapp.ui.utils.FragmentBase;
import za.co.dravidex.thetreeapp.ui.view.AlegreyaButton;
import za.co.dravidex.thetreeapp.ui.view.AlegreyaEditText;
import za.co.dravidex.thetreeapp.utils.BaseApp;

public class MeasureFragment extends FragmentBase {

    public static final String TAG = "MeasureFragment";

    /**
     * The ruler dimensions in inches.
     */
    private static final float RULE_WIDTH = 7.086614f;
    private static final float RULE_HEIGHT = 12.204724f;

    // The ruler image is scaled by the screen DPI divided by this value
    private static final float REFERENCE_DPI = 288.6f;

    // Ruler length in reference pixels, used to align the ruler with the right edge of the screen
    private static final int RULER_LENGTH_PX = 2045;

    private static int cachedWidth = 0;
    private static int cachedHeight = 0;

    private static int screenWidthPx = 0;

    private static float  scaleX = 0, scaleY = 0;

    /**
     * Scale factors and screen width are computed once and cached statically, and scaleX of 0
     * means not yet computed. Real metrics are tried first, with getMetrics as the fallback if
     * that throws. The matrix scales first, then shifts left so the ruler's right end meets the
     * right edge of the screen. Example: an xdpi of 577.2 gives scaleX 2.0, and on a 1440 px wide
     * screen translateX is 1440 - 2.0 * 2045 = -2650, which puts the end of the 4090 px scaled
     * ruler at 1440.
     */
    @SuppressLint("NewApi")
    private static void applyRulerScale(ImageView ruler) {
        if (scaleX == 0) {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            WindowManager wm = (WindowManager) BaseApp.getInstance().getSystemService(Context.WINDOW_SERVICE);
            if (wm != null) {
                try {
                    wm.getDefaultDisplay().getRealMetrics(displayMetrics);
                } catch (Exception e) {
                    wm.getDefaultDisplay().getMetrics(displayMetrics);
                }
            }
            scaleX = (displayMetrics.xdpi / REFERENCE_DPI);
            scaleY = (displayMetrics.ydpi / REFERENCE_DPI);
            screenWidthPx = displayMetrics.widthPixels;
        }

        Log.d(TAG, "Setting ruler size to scale " + scaleX + ", " + scaleY);

        float translateX = screenWidthPx - scaleX * RULER_LENGTH_PX;
        Log.d(TAG, "Setting rule size to translatex " + translateX);

        Matrix scaleMatrix = new Matrix();
        scaleMatrix.setScale(scaleX, scaleY);
        scaleMatrix.postTranslate(translateX, 0f);

        ruler.setImageMatrix(scaleMatrix);
    }

    /**
     * Pass true to start from a fresh, empty params object; false returns the stored one and
     * creates it only if none exists yet.
     */
    public static MeasureDialogParams getDialogParams(boolean reset) {
        AppContainer container = BaseApp.getContainer();
        if (container.measureParams == null || reset) {
            container.measureParams = new MeasureDialogParams();
        }
        return container.measureParams;
    }

    public interface MeasureValueListener {
        void onValueSet(int value);
    }

    /**
     * Mutable holder shared between the caller and the fragment; a text resource of 0 hides the
     * matching button.
     */
    public static class MeasureDialogParams {

        public MeasureValueListener positiveListener;
        public MeasureValueListener negativeListener;
        public int positiveTextRes;
        public int negativeTextRes;
        public boolean measureEnabled;
        public String text, title;
    }

    @Override
    protected CharSequence getTitleText() {
        return null; // No title
    }

    @Override
    @Nullable
    public View onCreateView(
            LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final MeasureDialogParams params = getDialogParams(false);
        View content = inflater.inflate(R.layout.dialog_edit_text, container, false);

        ImageView ruler = (ImageView) content.findViewById(R.id.dialog_measure_bg);

        View warning = content.findViewById(R.id.dialog_calib_warning);
        // The calibration warning is always shown and hidden together with the ruler.
        if (params.measureEnabled) {
            ruler.setVisibility(View.VISIBLE);
            warning.setVisibility(View.VISIBLE);
            applyRulerScale(ruler);
        } else {
            ruler.setVisibility(View.GONE);
            warning.setVisibility(View.GONE);
        }

        final AlegreyaEditText editText = (AlegreyaEditText)content.findViewById(R.id.dialog_edit_text);
        // setTextAlignment exists only from API 17, so older devices keep the alignment from the
        // layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            editText.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        }
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        editText.setSingleLine();
        editText.requestFocus();
        if (params.text != null) {
            editText.setText(params.text);
        }

        ((TextView)content.findViewById(R.id.dialog_edit_text_title)).setText(params.title);

        if (params.positiveTextRes != 0) {
            Button positive = ((AlegreyaButton) content.findViewById(R.id.dialog_button_positive));
            positive.setText(params.positiveTextRes);
            if (params.positiveListener != null) {
                positive.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The typed text is saved before the listener runs so it can be read from
                        // the params; the listener itself receives positiveTextRes, the label
                        // resource, not the number.
                        params.text = editText.getText().toString();
                        params.positiveListener.onValueSet(params.positiveTextRes);
                    }
                });
            }
        } else {
            content.findViewById(R.id.dialog_button_positive).setVisibility(View.GONE);
        }
        if (params.negativeTextRes != 0) {
            Button negative = ((AlegreyaButton) content.findViewById(R.id.dialog_button_negative));
            negative.setText(params.negativeTextRes);
            if (params.negativeListener != null) {
                negative.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The negative listener is handed negativeTextRes, and params.text is left
                        // as it was.
                        params.negativeListener.onValueSet(params.negativeTextRes);
                    }
                });
            }
        } else {
            content.findViewById(R.id.dialog_button_negative).setVisibility(View.GONE);
        }

        return content;
    }
}
