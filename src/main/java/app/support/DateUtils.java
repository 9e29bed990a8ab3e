/*
 * Converts colon-separated yyyy:MM:dd date text by adding days or turning it into a platform Time
 * string, and formats Date objects. Parsing uses Locale.US patterns in the device's default time
 * zone, and unparseable input is logged and returned unchanged.
 */
package app.support;

import android.text.format.Time;
import android.util.Log;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public abstract class DateUtils {
    public static final String TAG = "";

    /**
     * Example: day 30 of a 31-day month plus 2 days becomes day 1 of the next month. A negative
     * count moves the date back.
     */
    public static String addDaysToDate(String dateString, int numberOfDays) {
        // SimpleDateFormat is lenient by default, so an out-of-range field such as month 13 rolls
        // into the next year instead of failing.
        DateFormat format = new SimpleDateFormat("yyyy:MM:dd", Locale.US);
        try {
            // Calendar days, not 24-hour steps, so a daylight-saving change keeps the date right.
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(format.parse(dateString));
            calendar.add(Calendar.DATE, numberOfDays);
            return format.format(calendar.getTime());
        } catch (ParseException e) {
            Log.e(TAG, e.getMessage());
            return dateString;
        }
    }

    public static String toAndroidTime(String dateString) {
        DateFormat format = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US);
        try {
            // Seconds are read here but are never copied into the Time.
            Date eventDate = format.parse(dateString);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(eventDate);
            int hours = calendar.get(Calendar.HOUR_OF_DAY);
            int minutes = calendar.get(Calendar.MINUTE);
            Time time = new Time();
            time.monthDay = calendar.get(Calendar.DAY_OF_MONTH);
            time.month = calendar.get(Calendar.MONTH);
            time.year = calendar.get(Calendar.YEAR);
            time.minute = Integer.valueOf(String.format(Locale.US, "%02d", new Object[]{Integer.valueOf(minutes)}));
            time.hour = hours;
            // Stored with the zone id "Z" so that Time.parse reads the text back (it accepts only a Z at
            // index 15) as UTC, as getReminderData does with start_time.
            time.switchTimezone("Z");
            return time.toString();
        } catch (ParseException e) {
            Log.e(TAG, e.getMessage());
            return dateString;
        }
    }

    public static String formatDate(Date date, String string) {
        // A null date yields an empty string, and the pattern string is used as given.
        return date != null ? new SimpleDateFormat(string, Locale.US).format(date) : "";
    }
}
