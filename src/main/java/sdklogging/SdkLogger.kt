package sdklogging

import android.util.Log
import app.logging.LogLevel
import app.logging.Logger

/**
 * Writes the messaging SDK's buffered log lines out to the system log.
 */
object SdkLogger {
    @JvmStatic
    fun flush() {
        Logger.linesUpTo(LogLevel.VERBOSE).forEach { Log.println(Log.DEBUG, it.tag, it.message) }
    }
}
