/*
 * Text view that passes every touch to a gesture detector and reports mostly horizontal flings and
 * scrolls to a SwipeListener as LEFT or RIGHT, without consuming the touch. A move counts only
 * when its horizontal part is more than three times its vertical part.
 */
package za.co.dravidex.thetreeapp.ui.view;

import android.content.Context;
import android.support.v4.view.GestureDetectorCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import za.co.dravidex.thetreeapp.listeners.SwipeListener;
import za.co.dravidex.thetreeapp.enums.Direction;

public class SwipeTextView extends AlegreyaTextView implements View.OnTouchListener, GestureDetector.OnGestureListener {
    private static final String TAG = "AlegreyaSwipeTV";
    private GestureDetectorCompat gestureDetector;
    SwipeListener swipeListener;

    public SwipeTextView(Context context) {
        super(context);
        gestureDetector = new GestureDetectorCompat(context, this);
        setOnTouchListener(this);
    }

    public SwipeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        gestureDetector = new GestureDetectorCompat(context, this);
        setOnTouchListener(this);
    }

    public SwipeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetectorCompat(context, this);
        setOnTouchListener(this);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        Log.d(TAG, "onScroll() ... distanceX, distanceY = " + velocityX + "," + velocityY);
        // Example: velocityX 900 and velocityY 200 pass because 900 exceeds 600, and a positive
        // velocity, from a finger moving right, gives RIGHT.
        if( Math.abs(velocityX) > Math.abs(velocityY)*3 && swipeListener != null) {
            swipeListener.onSwipe(this, velocityX > 0 ? Direction.RIGHT : Direction.LEFT);
        }
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        Log.d(TAG, "onScroll() ... distanceX, distanceY = " + distanceX + "," + distanceY);
        // distanceX is the previous position minus the current one, so a positive value means the
        // finger moved left; scroll callbacks repeat during a drag, so one gesture can report many
        // swipes.
        if( Math.abs(distanceX) > Math.abs(distanceY)*3 && swipeListener != null) {
            swipeListener.onSwipe(this, distanceX > 0 ?Direction.LEFT : Direction.RIGHT);
        }
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // every event reaches the gesture detector; the touch is never consumed here
        gestureDetector.onTouchEvent(event);
        return false;
    }

    /**
     * Null stops swipe reports, since both checks require a listener.
     */
    public void setOnSwipeListener(SwipeListener swipeListener) {
        this.swipeListener = swipeListener;
    }
}
