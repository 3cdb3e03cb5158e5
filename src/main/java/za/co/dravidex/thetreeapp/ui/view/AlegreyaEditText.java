/*
 * EditText that applies a medium-weight font loaded from the app's assets in each constructor.
 * Unlike the sibling views, every instance calls Typeface.createFromAsset itself rather than
 * reusing the container's shared typefaces.
 */
package za.co.dravidex.thetreeapp.ui.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

public class AlegreyaEditText extends EditText {

    public AlegreyaEditText(Context context) {
        super(context);
        setFont(context);
    }

    public void setFont(Context context) {
        setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/AlegreyaSans-Medium.otf"));
    }

    public AlegreyaEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFont(context);
    }

    public AlegreyaEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setFont(context);
    }
}
