/*
 * Callback reporting a swipe on a view and its direction.
 */
package za.co.dravidex.thetreeapp.listeners;

import android.view.View;

import za.co.dravidex.thetreeapp.enums.Direction;

public interface SwipeListener {

    void onSwipe(View view, Direction direction);
}
