package app.conversation

import android.text.TextUtils
import app.errors.ErrorCode
import app.logging.Logger
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Utility class that handles the creation of date/time Strings
 */
object DateTimeUtils {
    private var TAG = "MessagingUI.StringUtils"
    /**
     * This is mutable and shared by the whole object. A change affects every later default or
     * fallback format call.
     */
    var defaultDateFormat: String = "MMMM dd, yyyy"

    /**
     * Convert timestamp to date string and time string
     * @param startSeconds  Start time in milliseconds since january 1, 1970.
     * @param endSeconds    End time in milliseconds since january 1, 1970. Can be set to 0 if no end time exists.
     * @param dateFormat    Date format [SimpleDateFormat] pattern.
     * @param timeFormat    Time format [SimpleDateFormat] pattern.
     * @return The date on the first line and the start time, or the time range if an end time exists, on the second line.
     */
    fun formatDateTimeRange(startSeconds: Long, endSeconds: Long, dateFormat: String, timeFormat: String, locale: Locale): String {
        val wholeTimeStamp = StringBuilder()
        // A new SimpleDateFormat is built on each call. The class is not thread-safe, so no
        // instance is shared between callers. Values here go straight to Date, so they are epoch
        // milliseconds, not multiplied by 1000.
        wholeTimeStamp.append(SimpleDateFormat(dateFormat, locale).format(Date(startSeconds)))
        wholeTimeStamp.append("\n") // new line
        wholeTimeStamp.append(SimpleDateFormat(timeFormat, locale).format(Date(startSeconds)))

        // An end of zero or less adds no range, so the result is just the date, a newline, and the
        // start time.
        if (endSeconds > 0) {
            wholeTimeStamp.append(" - ")
            wholeTimeStamp.append(SimpleDateFormat(timeFormat, locale).format(Date(endSeconds)))
        }

        return wholeTimeStamp.toString()
    }

    /**
     * Format date range string
     * @param startSeconds  Start time in seconds since january 1, 1970.
     * @param endSeconds    endtime in seconds since january 1, 1970.
     * @param dateFormat date format. If this param is empty we will use [defaultDateFormat]
     * @return format string for example: 12:33 - 15:33
     */
    fun formatDateRange(startSeconds: Long, endSeconds: Long, dateFormat: String, locale: Locale): String {
        // Both ends go through formatTimestamp. An empty or invalid pattern therefore falls back
        // to defaultDateFormat on both sides.
        return String.format("%1\$s - %2\$s", formatTimestamp(startSeconds, dateFormat, locale), formatTimestamp(endSeconds, dateFormat, locale))
    }

    /**
     * formats timestamp with format string example: "h:mma" would give 3:00PM
     *
     * @param timestampSeconds line timestamp in sec
     * @param dateFormat       date/time format String i.e "h:mma", "MMMM dd, yyyy", in case this param is empty using default.
     * @return the formatted timestamp
     */
    fun formatTimestamp(timestampSeconds: Long, dateFormat: String, locale: Locale): String {
        if (TextUtils.isEmpty(dateFormat)) {
            return formatWithDefault(timestampSeconds, locale)
        }

        // Seconds are converted to milliseconds, so 90 becomes 90_000. Values large enough to
        // overflow Long when multiplied wrap silently.
        val date = Date(timestampSeconds * 1000)
        val formatted: DateFormat

        // Only construction is guarded, since SimpleDateFormat throws on an invalid pattern. The
        // format call below sits outside the try.
        try {
            formatted = SimpleDateFormat(dateFormat, locale)
        } catch (e: Exception) {
            Logger.errorWithThrowable(TAG, ErrorCode.ERR_00000160, e.message.toString(), e)
            return SimpleDateFormat(defaultDateFormat, locale).format(date)
        }

        return formatted.format(date)
    }

    /**
     * Formats the date of the timestamp using the default date format
     *
     * @param timestampSeconds line timestamp in sec
     * @return format string, default format is "MMMM dd, yyyy".
     */
    fun formatWithDefault(timestampSeconds: Long, locale: Locale): String {
        val date = Date(timestampSeconds * 1000)
        return SimpleDateFormat(defaultDateFormat, locale).format(date)
    }
}
