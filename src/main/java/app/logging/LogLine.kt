/*
 * Log record whose timestamp is taken when it is constructed. Equality and hashing use level, tag,
 * message and throwable but not the timestamp, so two identical lines logged at different times
 * compare equal. toString renders one line with the date, the level's display name, the tag, the
 * message and any formatted throwable.
 */
package app.logging

import android.text.format.DateFormat
import app.utils.ThrowableFormatter
import java.text.SimpleDateFormat
import java.util.Locale

class LogLine(
    val level: LogLevel,
    val tag: String,
    val message: String,
    val throwable: Throwable?

) {
    val timestamp = System.currentTimeMillis()

    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        return other is LogLine && level == other.level && tag == other.tag && message == other.message && throwable == other.throwable
    }




    override fun hashCode(): Int {
        var result = level.hashCode()
        result = 31 * result + tag.hashCode()
        result = 31 * result + message.hashCode()
        result = 31 * result + (throwable?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        val error = throwable?.let { t -> ThrowableFormatter.format(t) } ?: ""

        // Android's DateFormat is tried first; if that class isn't available at runtime, a
        // US-locale SimpleDateFormat with the same pattern is used instead. The kk field gives
        // hours from 1 to 24.
        val date = try {
            val pattern = "yyyy-MM-dd kk:mm:ss.SSS"
            DateFormat.format(pattern, this.timestamp)
        } catch (ignored: NoClassDefFoundError) {
            val pattern = "yyyy-MM-dd kk:mm:ss.SSS"
            val formatter = SimpleDateFormat(pattern, Locale.US)
            formatter.format(this.timestamp)
        }

        // The formatted throwable is appended directly after the message, with no separator, and
        // is empty when there is no throwable.
        return """$date [${level.displayName()}] [$tag] $message$error"""
    }

}
