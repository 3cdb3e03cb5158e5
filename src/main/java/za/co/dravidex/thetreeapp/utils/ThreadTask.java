package za.co.dravidex.thetreeapp.utils;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * utility for easily firing something on a thread
 */
public interface ThreadTask {
    /**
     * this is run on the thread
     */
    void doWork();

    /**
     * this is run after doWork, on the UI thread when repeat is set
     */
    void onFinished();

    /**
     * execute something on another thread, and optionally follow up on the ui thread
     */
    public static class ThreadTaskRunner implements Runnable {
        private static final String LOG_TAG = "OwnThreadTask";
        private final ThreadTask callback;
        private final boolean repeat;
        private boolean done = false;
        private static Handler mainHandler;

        static {
            try {
                mainHandler = new Handler(Looper.getMainLooper());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private ThreadTaskRunner(final ThreadTask callback, final boolean repeat) {
            this.callback = callback;
            this.repeat = repeat;
            // The thread starts inside the constructor after both fields are set; Thread.start
            // guarantees the new thread sees them.
            new Thread(this).start();
        }

        public static void start2(final ThreadTask callback, final boolean repeat) {
            new ThreadTaskRunner(callback, repeat);
        }

        /**
         * With repeat, run executes twice: first on the worker thread for doWork, then on the main
         * thread via post, where done is true so only onFinished runs. synchronized makes that second
         * call see done.
         */
        @Override
        public synchronized void run() {
            try {
                if (done) {
                    callback.onFinished();
                } else {
                    callback.doWork();
                    done = true;
                    if (repeat) mainHandler.post(this);
                    else callback.onFinished();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(LOG_TAG, "caught exception: " + e);
                // Exceptions from either stage are logged and passed on, never rethrown; if doWork
                // throws, done stays false and onFinished is skipped.
                ErrorHandler.handleError(e, "Exception in another thread:" + this);
            }
        }
    }
}
