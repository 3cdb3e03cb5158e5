/*
 * Loads three typefaces from the app's assets at construction, taking their asset paths from the
 * string resources font1, font2 and font1bold through the BaseApp context; the fields are public
 * for direct use.
 */
package za.co.dravidex.thetreeapp.utils;

import android.content.Context;
import android.graphics.Typeface;

import za.co.BotanicalTreePro.R;

public class FontHolder {
    public Typeface regularFont;
    public Typeface secondaryFont;
    public Typeface boldFont;

    public FontHolder() {
        Context context = BaseApp.getInstance();
        String font1 = context.getString(R.string.font1);
        String font2 = context.getString(R.string.font2);
        regularFont = Typeface.createFromAsset(context.getAssets(), font1);
        secondaryFont = Typeface.createFromAsset(context.getAssets(), font2);
        boldFont = Typeface.createFromAsset(context.getAssets(), context.getString(R.string.font1bold));
    }
}
