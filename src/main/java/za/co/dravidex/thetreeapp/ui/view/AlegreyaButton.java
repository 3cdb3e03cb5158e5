/*
 * Button that turns off all-caps and applies the regular typeface held by the app container from
 * each of its constructors, so every instance shares one typeface object rather than loading its
 * own.
 */
package za.co.dravidex.thetreeapp.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import za.co.dravidex.thetreeapp.utils.BaseApp;

public class AlegreyaButton extends Button {

    public AlegreyaButton(Context context) {
        super(context);
        setFont(context);
    }

    public void setFont(Context context) {
        setAllCaps(false);
        setTypeface(BaseApp.getContainer().fonts.regularFont);
    }

    public AlegreyaButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFont(context);
    }

    public AlegreyaButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setFont(context);
    }

}
