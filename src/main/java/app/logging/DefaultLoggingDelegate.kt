package app.logging

import android.util.Log
import com.evdedex.infra.log.LoggingDelegate

/**
 * The logger's delegate until the host sets its own: prints each line to logcat at its level.
 */
class DefaultLoggingDelegate : LoggingDelegate {
    override fun logVerbose(className: String, message: String, throwable: Throwable?) {
        Log.v(className, message, throwable)
    }

    override fun logDebug(className: String, message: String, throwable: Throwable?) {
        Log.d(className, message, throwable)
    }

    override fun logInfo(className: String, message: String, throwable: Throwable?) {
        Log.i(className, message, throwable)
    }

    override fun logWarning(className: String, message: String, throwable: Throwable?) {
        Log.w(className, message, throwable)
    }

    override fun logError(className: String, message: String, throwable: Throwable?) {
        Log.e(className, message, throwable)
    }
}
