package time

import java.util.Calendar

/**
 * Day arithmetic on message times (milliseconds).
 */
object TimeUtils {
    /** The start (local midnight) of the day that the time falls on. */
    @JvmStatic
    fun getDayStart(timestamp: Long): Long = Calendar.getInstance().apply {
        timeInMillis = timestamp
        set(Calendar.HOUR_OF_DAY, 0)
        set(Calendar.MINUTE, 0)
        set(Calendar.SECOND, 0)
        set(Calendar.MILLISECOND, 0)
    }.timeInMillis
}
