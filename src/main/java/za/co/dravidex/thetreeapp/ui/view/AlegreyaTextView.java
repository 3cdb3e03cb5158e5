/*
 * TextView whose typeface is picked from the app container's shared fonts by a string attribute in
 * the layout XML. The value font2, in any letter case, selects the secondary font; any other
 * value, or none at all, gives the regular font.
 */
package za.co.dravidex.thetreeapp.ui.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

import za.co.dravidex.thetreeapp.utils.BaseApp;

public class AlegreyaTextView extends TextView {

    private static final String TAG = "AlegreyaTextView";
    /**
     * The attribute is looked up with this literal as its namespace, so it has to match the
     * namespace used in the layout XML exactly.
     */
    private static String attrNamespace = "AlegreyaTextView";
    private static String fontAttrName = "font";
    private String fontName;

    public AlegreyaTextView(Context context) {
        super(context);
        // Built in code there is no attribute, so fontName stays null and the regular font is
        // used.
        setFont(context);
    }

    private void logAttributes(AttributeSet attrs) {
        for ( int i=0; i<attrs.getAttributeCount(); i++ ) {
            Log.d(TAG, String.format("dumping attr %d. name=%s, value=%s", i, attrs.getAttributeName(i), attrs.getAttributeValue(i)));
        }
    }

    private void setFont(Context context) {
        Log.d(TAG, "Setting font to " + fontName);
        Typeface tf = BaseApp.getContainer().fonts.regularFont;
        if ( "font2".equalsIgnoreCase(fontName) ) {
            tf = BaseApp.getContainer().fonts.secondaryFont;
        }
        setTypeface(tf);
    }

    public AlegreyaTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        fontName = attrs.getAttributeValue(attrNamespace, fontAttrName);
        setFont(context);
    }

    public AlegreyaTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Only this constructor dumps every attribute to the debug log before reading the font
        // name.
        logAttributes(attrs);
        fontName = attrs.getAttributeValue(attrNamespace, fontAttrName);
        setFont(context);
    }
}
