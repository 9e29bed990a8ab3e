package utils

import android.content.Context
import java.text.DateFormatSymbols
import java.text.SimpleDateFormat
import java.util.Calendar

/**
 * Date helpers of the appointment scheduler's week views.
 */
object DateUtils {
    fun isSameDay(first: Calendar, second: Calendar): Boolean =
        first.get(Calendar.YEAR) == second.get(Calendar.YEAR) && first.get(Calendar.DAY_OF_YEAR) == second.get(Calendar.DAY_OF_YEAR)

    /** One-letter titles of the seven weekdays, Sunday first. */
    fun getWeekDayTitles(context: Context?): List<String> =
        DateFormatSymbols.getInstance(locale(context)).shortWeekdays.drop(1).map { it.take(1) }

    /** The locale's first day of the week as an index into getWeekDayTitles (0 = Sunday). */
    fun getFirstDayOfWeek(): Int = Calendar.getInstance().firstDayOfWeek - 1

    fun formatDate(calendar: Calendar, format: String, context: Context): String =
        SimpleDateFormat(format, locale(context)).format(calendar.time)

    private fun locale(context: Context?) = context?.resources?.configuration?.locales?.get(0) ?: java.util.Locale.getDefault()
}
