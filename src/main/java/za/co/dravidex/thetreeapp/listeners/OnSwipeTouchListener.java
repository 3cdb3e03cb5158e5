/*
 * Touch listener that turns a finger-down and finger-up pair into swipe and click callbacks.
 * ACTION_DOWN records the start point; ACTION_UP or ACTION_CANCEL measures the distance moved and
 * fires SwipeListener for mostly horizontal moves and ViewClickListener for small moves ending in
 * ACTION_UP. Either listener may be null and is then skipped.
 */
package za.co.dravidex.thetreeapp.listeners;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import za.co.dravidex.thetreeapp.enums.Direction;

public class OnSwipeTouchListener implements View.OnTouchListener {

    private static final String TAG = "OnTouchSwipeLstnr";

    /**
     * Raw screen coordinates from the last ACTION_DOWN, shared with the up or cancel handling.
     */
    private float startX, startY;

    private ViewClickListener clickListener;
    SwipeListener swipeListener;

    public void setClickListener(ViewClickListener l) {
        clickListener = l;
    }

    public void setSwipeListener(SwipeListener l) {
        swipeListener = l;
    }


    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                startX = event.getRawX();
                startY = event.getRawY();
                Log.d(TAG, "onTouch() ...  startX, startY = " + startX + ", " + startY);
                break;
            }
            case MotionEvent.ACTION_UP:  // finger lifted.
            // Cancel is measured like an up for swipes, but only an up can produce a click.
            case MotionEvent.ACTION_CANCEL: {
                float diffx = event.getRawX() - startX;
                float diffy = event.getRawY() - startY;
                Log.d(TAG, "onTouch() ...  diffx, diffy = " + diffx + ", " + diffy);
                // Horizontal travel must exceed 1.5 times vertical travel, e.g. dx 90 and dy 50
                // passes (90 > 75) and reports RIGHT.
                if (Math.abs(diffx) > ((double) Math.abs(diffy) * 1.5)) {
                    if (swipeListener != null) {
                        swipeListener.onSwipe(view, diffx > 0 ? Direction.RIGHT : Direction.LEFT);
                    }
                }
                // Both checks are independent, so a short mostly horizontal move such as dx 30, dy
                // 10 fires a swipe and then a click.
                if( Math.abs(diffx) < 40.0f && Math.abs(diffy) < 40.0f ){
                    if( event.getActionMasked() == MotionEvent.ACTION_UP ) {
                        if (clickListener != null) clickListener.onViewClick(view);
                    }
                }
                break;
            }
        }
        // Returning false lets the view's own touch handling see the event too.
        return false; // event is not consumed
    }

}
