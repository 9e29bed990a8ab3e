package app.support;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Calendar helpers for the custom ("on the nth weekday") reminder schedule.
 */
public abstract class DateUtils2 {

    public static boolean isLeapYear(int year) {
        return new GregorianCalendar().isLeapYear(year);
    }

    /**
     * Day of the month of the nth weekday in a month. weekday is numbered as Calendar does
     * (1 = Sunday, as Reminder.Weekday), month is zero-based (as Time.month), and nth 6 stands
     * for the last such weekday (Reminder.WeekPosition.LAST).
     */
    public static double nthWeekdayOfMonth(int nth, int weekday, int month, int year) {
        Calendar calendar = new GregorianCalendar(year, month, 1);
        calendar.set(Calendar.DAY_OF_WEEK, weekday);
        calendar.set(Calendar.DAY_OF_WEEK_IN_MONTH, nth == 6 ? -1 : nth);
        return calendar.get(Calendar.DAY_OF_MONTH);
    }
}
