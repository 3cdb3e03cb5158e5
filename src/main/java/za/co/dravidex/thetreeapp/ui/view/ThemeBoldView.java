/*
 * Subclass of Font1BoldView whose three constructors pass straight to the parent; only getTF
 * differs.
 */
package za.co.dravidex.thetreeapp.ui.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import za.co.dravidex.thetreeapp.utils.BaseApp;

/**
 * bold text view whose typeface comes from the app container
 */
public class ThemeBoldView extends Font1BoldView {
    public ThemeBoldView(Context context) {
        super(context);
    }

    /**
     * Reads the bold font from BaseApp's container, which getContainer creates on first use, so
     * BaseApp.onCreate must already have run.
     */
    @Override
    protected Typeface getTF() {
        return BaseApp.getContainer().fonts.boldFont;
    }

    public ThemeBoldView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ThemeBoldView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
