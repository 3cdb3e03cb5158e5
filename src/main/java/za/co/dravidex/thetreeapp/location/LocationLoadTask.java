/*
 * Runs in the background for a given location type and reports completion through an optional
 * VoidCallback, which onPostExecute invokes on the main thread.
 */
package za.co.dravidex.thetreeapp.location;

import android.os.AsyncTask;

import za.co.dravidex.thetreeapp.enums.LocationType;
import za.co.dravidex.thetreeapp.listeners.VoidCallback;

public class LocationLoadTask extends AsyncTask<LocationType, Void, Void> {

    VoidCallback listener;

    @Override
    protected Void doInBackground(LocationType... params) {
        LocationType loc = params[0];
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        if (listener != null) {
            listener.onTrigger();
        }
    }

    /**
     * Must be set before the task finishes; a listener set afterwards is never called.
     */
    public void setListener(VoidCallback listener) {
        this.listener = listener;
    }
}
