package za.co.dravidex.thetreeapp.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.widget.TextView;

import java.util.List;
import java.util.Vector;

import za.co.dravidex.thetreeapp.utils.BaseApp;

/**
 * Alegreya font 1
 */
@SuppressLint("AppCompatCustomView")
public class Font1BoldView extends TextView {

    /**
     * Single-line text shrinks its size to fit the available width, and a group of views can share
     * that shrunk size.
     */
    private static final String TAG = "Font1Bold";
    private float measuredTextWidth;
    private float measuredTextHeight;

    public Font1BoldView(Context context) {
        super(context);
        // by default put only ourselves in this group
        sameSizeGroup = new Vector<Font1BoldView>();
        sameSizeGroup.add(this);
        lastMaxWidth = 0; // force a measurement
        // getTF is called from the constructor, so overrides must not rely on subclass fields.
        setTypeface(getTF());
    }

    // Last width the text was fitted to; avoids refitting the same text for the same width.
    private int lastMaxWidth;

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        lastMaxWidth = 0; // new text needs a new fit
    }

    private void fitTextToWidth(int maxWidth) {
        // Fitting is repeated only for a new width or new text.
        if ( lastMaxWidth == maxWidth ) return;
        lastMaxWidth = maxWidth;

        Paint paint = getPaint();
        // 1% extra width keeps text from clipping at an exact fit.
        float desiredTextWidth = paint.measureText(getText().toString())*1.01f;
        float currentTextSize = getTextSize();

        // this seems the best way to get the correct line spacing.
        measuredTextWidth = (int) desiredTextWidth;
        measuredTextHeight = (int) ((paint.getFontSpacing())+1);

        // Text only shrinks, never grows. For example, 330 px of text at 40 px size into 300 px
        // gives ratio about 0.909 and size about 36.4 px.
        if (desiredTextWidth > maxWidth) {
            float ratio = maxWidth / desiredTextWidth;
            float whatYaNeedTextSize = currentTextSize * ratio;
            measuredTextWidth = maxWidth;
            measuredTextHeight = measuredTextHeight * ratio;
            Log.d(TAG, String.format("setting text size for '%s' from %f to %f.", getText(), currentTextSize, whatYaNeedTextSize));

            // Every group member gets the same size. By default the group is just this view.
            for ( TextView tv: sameSizeGroup ) {
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, whatYaNeedTextSize);
            }
        }
    }

    protected Typeface getTF() {
        return BaseApp.getContainer().fonts.boldFont;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // A gone view keeps super's measurement and skips fitting.
        if ( getVisibility() == GONE ) {
            Log.d(TAG, String.format("onmeasure for '%s' called while view is gone?", getText()));
            return;
        }
        // Only single-line views are fitted.
        if (getMaxLines() == 1) {
            int textPadding = getPaddingRight() + getPaddingLeft();
            int textMaxWidth = MeasureSpec.getSize(widthMeasureSpec);
            fitTextToWidth(MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                    ? Integer.MAX_VALUE : textMaxWidth - textPadding);
            int requiredHeight;
            int requiredWidth;

            int widthMode = MeasureSpec.getMode(widthMeasureSpec);
            // AT_MOST and UNSPECIFIED use the fitted text width plus padding.
            if (widthMode != MeasureSpec.EXACTLY) {
                requiredWidth = (int) measuredTextWidth + textPadding;
            } else {
                requiredWidth = textMaxWidth;
            }

            int heightMode = MeasureSpec.getMode(heightMeasureSpec);
            if (heightMode == MeasureSpec.EXACTLY) {
                requiredHeight = MeasureSpec.getSize(heightMeasureSpec);
            } else {
                requiredHeight = (int) measuredTextHeight + getPaddingTop() + getPaddingBottom();
            }
            setMeasuredDimension(requiredWidth, requiredHeight);
        } else if ( stretch ) {
            // Multi-line views with stretch are widened 5% beyond super's width.
            setMeasuredDimension((int)(getMeasuredWidth()*1.05f), getMeasuredHeight());
        }
    }

    /**
     * Set an array of text views for which this is the master, and which need to fit in the same space.
     */
    private List<Font1BoldView> sameSizeGroup;
    /**
     * Replaces the default self-only group. Include this view in the list if its own size should
     * change too.
     */
    public void setSameSizeGroup(List<Font1BoldView> sameSizeGroup) {
        this.sameSizeGroup = sameSizeGroup;
    }

    /**
     * Will make this textview stretch about 5%.
     */
    private boolean stretch;
    public void setStretch(boolean stretch) {
        this.stretch = stretch;
    }

    public Font1BoldView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // by default put only ourselves in this group
        sameSizeGroup = new Vector<Font1BoldView>();
        sameSizeGroup.add(this);
        lastMaxWidth = 0; // force a measurement
        setTypeface(getTF());
    }

    public Font1BoldView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // by default put only ourselves in this group
        sameSizeGroup = new Vector<Font1BoldView>();
        sameSizeGroup.add(this);
        lastMaxWidth = 0; // force a measurement
        setTypeface(getTF());
    }



}
