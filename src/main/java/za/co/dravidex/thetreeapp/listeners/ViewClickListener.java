/*
 * Callback reporting that a given view was clicked.
 */
package za.co.dravidex.thetreeapp.listeners;

import android.view.View;

public interface ViewClickListener {

    void onViewClick(View view);
}
