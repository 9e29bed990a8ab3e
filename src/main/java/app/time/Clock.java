package app.time;

/**
 * The SDK's clock: wall time in milliseconds, the key of socket requests.
 */
public abstract class Clock {
    public static long now() {
        return System.currentTimeMillis();
    }
}
