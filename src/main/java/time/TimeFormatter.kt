package time

import android.content.Context
import java.text.SimpleDateFormat
import java.util.Date

/**
 * Formats epoch milliseconds with a SimpleDateFormat pattern in the context's locale.
 */
class TimeFormatter {
    fun format(timeMillis: Long, format: String, context: Context): String =
        SimpleDateFormat(format, context.resources.configuration.locales[0]).format(Date(timeMillis))

    companion object {
        val instance = TimeFormatter()
    }
}
