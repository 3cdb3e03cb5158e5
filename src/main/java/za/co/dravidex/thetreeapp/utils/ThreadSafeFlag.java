/*
 * Boolean shared across threads; both accessors synchronize on this instance.
 */
package za.co.dravidex.thetreeapp.utils;

public class ThreadSafeFlag {
    private boolean flag;
    public synchronized boolean isFlag() { return flag; }
    public synchronized void setFlag(final boolean flag) { this.flag = flag; }
}
