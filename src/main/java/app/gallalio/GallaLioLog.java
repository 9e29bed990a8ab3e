package app.gallalio;

import android.util.Log;

/**
 * Routes GallaLio messages to the Android log under one tag.
 */
public abstract class GallaLioLog {
    private static final String TAG = "GallaLio";

    /**
     * Does nothing, so debug messages are dropped while info messages still reach the log.
     */
    public static void logDebug(String str) {
        // Debug messages are not logged.
    }

    public static void logInfo(String str) {
        Log.i(TAG, str);
    }
}
