/*
 * Sends each message to every registered StructuredContentLog at the matching LogLevel, then to
 * the Android log under the given tag at the same level.
 */
package app.log

import android.util.Log
import app.logging.LogLevel
import com.evdedex.lp_structured_content.logger.StructuredContentLog

object StructuredLogDispatcher {
    /**
     * Registration only appends, so a logger added twice receives each message twice; the tag
     * reaches only the Android log.
     */
    val loggers = ArrayList<StructuredContentLog>()

    fun addLogger(structuredContentLog: StructuredContentLog) {
        loggers.add(structuredContentLog)
    }

    fun debug(tag: String, message: String) {
        for (log in loggers) log.a(LogLevel.DEBUG, message)
        Log.d(tag, message)
    }

    fun error(tag: String, message: String) {
        for (log in loggers) log.a(LogLevel.ERROR, message)
        android.util.Log.e(tag, message)
    }

    fun info(tag: String, message: String) {
        for (log in loggers) log.a(LogLevel.INFO, message)
        android.util.Log.i(tag, message)
    }

    fun warning(tag: String, message: String) {
        for (log in loggers) log.a(LogLevel.WARNING, message)
        android.util.Log.w(tag, message)
    }
}
