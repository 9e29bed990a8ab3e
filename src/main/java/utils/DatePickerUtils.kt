package utils

import android.content.Context
import java.text.DateFormatSymbols
import java.text.SimpleDateFormat
import java.util.Calendar

/**
 * Date helpers of the date picker: calendars from epoch milliseconds, the month and year lists of
 * its spinners and the texts of the picked dates, in the context's locale.
 */
object DatePickerUtils {
    private fun locale(context: Context) = context.resources.configuration.locales[0]

    fun toCalendar(millis: Long): Calendar = Calendar.getInstance().apply { timeInMillis = millis }

    /** The twelve month names, January first, so an index is a Calendar.MONTH value. */
    fun getMonthNames(context: Context): List<String> =
        DateFormatSymbols.getInstance(locale(context)).months.take(12)

    /** The names of the months of current's year that lie between min and max. */
    fun getMonthsInRange(min: Calendar, max: Calendar, current: Calendar, context: Context): List<String> {
        val year = current.get(Calendar.YEAR)
        val first = if (year == min.get(Calendar.YEAR)) min.get(Calendar.MONTH) else 0
        val last = if (year == max.get(Calendar.YEAR)) max.get(Calendar.MONTH) else 11
        return getMonthNames(context).subList(first, last + 1)
    }

    fun getYearsInRange(min: Calendar, max: Calendar): List<Int> =
        (min.get(Calendar.YEAR)..max.get(Calendar.YEAR)).toList()

    fun getCurrentMonthName(calendar: Calendar, context: Context): String =
        getMonthNames(context)[calendar.get(Calendar.MONTH)]

    fun formatDate(calendar: Calendar, format: String, context: Context): String =
        SimpleDateFormat(format, locale(context)).format(calendar.time)

    fun dayOfWeek(calendar: Calendar, context: Context): String = formatDate(calendar, "EEEE", context)
}
