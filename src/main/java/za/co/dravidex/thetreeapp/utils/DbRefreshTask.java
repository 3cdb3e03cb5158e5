/*
 * Calls TreeImageService.cacheIconImages on an AsyncTask worker thread; afterwards, on the UI
 * thread, the listener's onTrigger runs unless the task was cancelled or no listener is set.
 */
package za.co.dravidex.thetreeapp.utils;

import android.os.AsyncTask;

import za.co.dravidex.thetreeapp.db.services.TreeImageService;
import za.co.dravidex.thetreeapp.listeners.VoidCallback;

public class DbRefreshTask extends AsyncTask<Void,Void,Void> {

    public VoidCallback listener;

    @Override
    public Void doInBackground(Void... notUsed) {
        new TreeImageService().cacheIconImages();
        return null;
    }

    @Override
    protected void onPostExecute(final Void nothing) {
        super.onPostExecute(nothing);
        if (!isCancelled() && listener != null) listener.onTrigger();
    }

    public void setListener(final VoidCallback newListener) {
        listener = newListener;
    }
}
