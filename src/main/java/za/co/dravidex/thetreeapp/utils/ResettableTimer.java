/*
 * Runs as a ThreadTask that blocks in doWork for a delay and, in onFinished, calls the listener
 * and starts itself again. requestReset and setDelay wake that wait so that it starts over with
 * the current delay. doWork, requestReset and setDelay all synchronize on the timer, which lets
 * notifyAll reach the waiting thread.
 */
package za.co.dravidex.thetreeapp.utils;

import android.util.Log;

/**
 * A repeating timer. The task is started in the constructor, and onFinished starts it again after
 * each finish.
 */
public class ResettableTimer implements ThreadTask {

    private static final String LOG_TAG = "TimerAlarm";
    private final long originalDelay;
    private long delayMillis ;
    /**
     * Set by requestReset and cleared before each wait; it is read after waking to tell a reset
     * from an expired delay.
     */
    private boolean resetRequested = false;

    
    public interface Listener {
        
        public void onTimerFinished(ResettableTimer timer);
    }
    
    
    private final Listener listener;

    public ResettableTimer( long delayMillis, Listener listener) {
        this.delayMillis = delayMillis;
        this.originalDelay = delayMillis;
        this.listener = listener;
        ThreadTask.ThreadTaskRunner.start2(this, true);
    }

    @Override
    public void onFinished() {
        Log.d(LOG_TAG, "oncomplete called, making alarm to   " + listener);
        listener.onTimerFinished( this);
        ThreadTask.ThreadTaskRunner.start2(this, true);

    }
    
    public synchronized void requestReset(){
        resetRequested = true;
        notifyAll();
    }

    @Override
    public synchronized void doWork() {
        // waits again whenever a reset was requested or the wait was interrupted
        while (true) {
            boolean reset;
            try {
                // Cleared before each wait so that only a reset arriving during this wait restarts
                // it.
                resetRequested = false;
                Log.d(LOG_TAG, "About to wait for " + delayMillis);
                // wait releases the monitor so requestReset can run. A delay of 0 makes wait(0)
                // block with no timeout until the next notifyAll.
                wait(delayMillis);                
                Log.d(LOG_TAG, "done waiting. isreset? " + resetRequested);
                reset = resetRequested;
                }
            catch (InterruptedException e) {
                e.printStackTrace();
                continue;
            }
            if (!reset) {
                return;
            }
        }
    }
    
    /**
     * Restarts the current wait with the new value: setDelay(500) during a 5000 ms wait begins a
     * fresh 500 ms wait.
     */
    public synchronized void setDelay(long delayMillis) {
        this.delayMillis = delayMillis;
        requestReset();
    }

    /**
     * Enabling restores the constructor's delay. Disabling sets 0, so the timer blocks until the
     * next reset instead of firing.
     */
    public void setActive(boolean enable) {
        setDelay(enable ? originalDelay : 0 );
    }
}
