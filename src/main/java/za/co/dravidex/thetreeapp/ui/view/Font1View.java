/*
 * Single-line text view that reuses Font1BoldView's shrink-to-fit measuring and same-size
 * grouping, but overrides getTF, which the parent constructors call, to use the container's
 * regular typeface.
 */
package za.co.dravidex.thetreeapp.ui.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import za.co.dravidex.thetreeapp.utils.BaseApp;

/**
 * Alegreya font 1
 */
public class Font1View extends Font1BoldView {

    public Font1View(Context context) {
        super(context);
    }

    @Override
    protected Typeface getTF() {
        return BaseApp.getContainer().fonts.regularFont;
    }

    public Font1View(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Font1View(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
