package app.time;

/**
 * The SDK's clock: wall time in milliseconds, the key of socket requests. Each reading is later
 * than the one before, so two requests made in the same millisecond keep their own keys.
 */
public abstract class Clock {
    private static long last;

    public static synchronized long now() {
        last = Math.max(last + 1, System.currentTimeMillis());
        return last;
    }
}
