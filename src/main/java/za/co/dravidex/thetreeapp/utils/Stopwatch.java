/*
 * Measures wall-clock time in milliseconds, adding each start-to-stop span to elapsed, while a
 * startedAt of 0 means not running.
 */
package za.co.dravidex.thetreeapp.utils;

public class Stopwatch {

    private long startedAt;
    private long elapsed;

    public static Stopwatch startNew() {
        Stopwatch sw = new Stopwatch();
        sw.start();
        return sw;
    }

    public static long now() {
        return System.currentTimeMillis();
    }
    public void reset() {
        elapsed = 0;
    }
    public void stop() {
        // A second stop with no resume in between adds nothing, because startedAt is already 0.
        if (startedAt == 0) {
            return;
        }
        long now = now();
        elapsed += (now - startedAt);
        startedAt = 0;
    }
    public void start(){
        elapsed = 0;
        startedAt = now();
    }
    public void resume() {
        startedAt = now();
    }
    public long getElapsed() {
        return elapsed;
    }
}
