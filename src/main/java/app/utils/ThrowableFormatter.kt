package app.utils

import java.io.PrintWriter
import java.io.StringWriter

/**
 * Turns a throwable into the text appended to a log line: a line break, then its stack trace.
 */
object ThrowableFormatter {
    @JvmStatic
    fun format(throwable: Throwable): String {
        val writer = StringWriter()
        throwable.printStackTrace(PrintWriter(writer))
        return "\n" + writer.toString()
    }
}
