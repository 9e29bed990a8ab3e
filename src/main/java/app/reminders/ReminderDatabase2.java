/*
 * Keeps the reminder store: a Reminders table of reminder definitions and a Reminder_Adherence
 * table with one row per scheduled occurrence. scheduleAdherence expands a reminder's frequency
 * label into occurrence rows over a date window. refreshAlertStages, updateMissedAlertStages and
 * markLatestMissedAlerts then move those rows through current_stage 0 (scheduled), 1 (next
 * upcoming) and 2 (due or past), with status -1 for untouched, 0 for awaiting an answer, 3 set on
 * older past rows and 4 for paused. updateAlertsOnNotify posts notifications for due rows, and
 * markNotifiedAlerts flags them so each is posted once. A single shared instance holds the open
 * database handles, and most methods log exceptions and return a default value.
 */
package app.reminders;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Log;
import android.util.TimeFormatException;

import androidx.core.app.NotificationCompat;

import com.selvilor.specialtyrx.AliasColumns;
import com.selvilor.specialtyrx.R;
import com.selvilor.specialtyrx.RelationColumns;
import com.selvilor.specialtyrx.SpecialtyRxApp;
import com.selvilor.specialtyrx.ui.activities.homemodule.HomePageActivity;

import app.reminder.Reminder;
import app.support.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.commons.lang3.StringEscapeUtils;
import org.joda.time.LocalDate;

public class ReminderDatabase2 {

    public static final String LOG_TAG = "f5.b";
    /**
     * Built when the class is first loaded, so the first touch of the class runs the constructor
     * and opens both database handles. Every caller of getInstance shares this one object, its
     * handles and the lock used by its synchronized methods.
     */
    public static final ReminderDatabase2 INSTANCE = new ReminderDatabase2();
    /**
     * Resolved once, during construction, through the application object, so that object must
     * already be available when this class is first loaded. showReminderNotification posts through
     * this manager.
     */
    public NotificationManager notificationManager =
            (NotificationManager) SpecialtyRxApp.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
    public ReminderDatabase dbHelper;
    /**
     * Both handles come from the same helper in the constructor. Several UPDATE and DELETE
     * statements below are sent through readableDb with rawQuery, so writes are not confined to
     * writableDb.
     */
    public SQLiteDatabase readableDb;
    public SQLiteDatabase writableDb;

    /**
     * Column list for REMINDER_ADHERENCE_QUERY. The AS names give every column a plain name in the
     * result and keep the two _id columns apart: the one from withRelationPrefix is exposed as
     * reminder_id, and the one from withAliasPrefix as _id.
     */
    public static final String[] REMINDER_COLUMNS = new String[]{
            RelationColumns.withRelationPrefix("_id") + " AS reminder_id",
            RelationColumns.withRelationPrefix("type") + " AS type",
            RelationColumns.withRelationPrefix("interval_amount") + " AS interval_amount",
            RelationColumns.withRelationPrefix("start_time") + " AS start_time",
            RelationColumns.withRelationPrefix("reminder_set") + " AS reminder_set",
            RelationColumns.withRelationPrefix("reminder_active") + " AS reminder_active",
            RelationColumns.withRelationPrefix("reminder_name") + " AS reminder_name",
            RelationColumns.withRelationPrefix("reminder_notes") + " AS reminder_notes",
            RelationColumns.withRelationPrefix("group_id") + " AS group_id",
            RelationColumns.withRelationPrefix("reminder_custom_frequency_string") + " AS reminder_custom_frequency_string",
            RelationColumns.withRelationPrefix("reminder_details_part_of_day") + " AS reminder_details_part_of_day",
            RelationColumns.withRelationPrefix("reminder_detail_position_in_spinner") + " AS reminder_detail_position_in_spinner",
            AliasColumns.withAliasPrefix("_id") + " AS _id",
            AliasColumns.withAliasPrefix("status") + " AS status",
            AliasColumns.withAliasPrefix("alert_time") + " AS alert_time"
    };

    /**
     * The equality in WHERE joins each reminder with each of its adherence rows, like an inner
     * join, so a reminder that has no adherence rows produces no result row.
     */
    public static final String REMINDER_ADHERENCE_QUERY = "SELECT " + TextUtils.join(", ", REMINDER_COLUMNS) +
            " FROM Reminders AS R, Reminder_Adherence AS A " + "WHERE " +
            RelationColumns.withRelationPrefix("_id") + " = " + AliasColumns.withAliasPrefix("reminder_id");

    /**
     * Narrows the join to one reminder. The single placeholder must be bound to that reminder's
     * _id, given as a string.
     */
    public static final String REMINDER_ADHERENCE_QUERY_BY_ID = REMINDER_ADHERENCE_QUERY +
            " AND " +
            RelationColumns.withRelationPrefix("_id") + " = " +
            "?";


    /**
     * Takes the shared helper and opens both handles at once. Because INSTANCE is built during
     * class loading, a failure to open the database surfaces the first time the class is used.
     */
    public ReminderDatabase2() {
        dbHelper = ReminderDatabase.getInstance();
        writableDb = dbHelper.getWritableDatabase();
        readableDb = dbHelper.getReadableDatabase();
    }

    /**
     * Returns the eagerly built instance; no lazy creation or locking takes place.
     */
    public static ReminderDatabase2 getInstance() {
        return INSTANCE;
    }

    /**
     * dayOfWeek uses resolveWeekdayDate's numbering, 1 for Sunday through 7 for Saturday, and
     * monthOfYear runs from 1 to 12. Any out-of-range argument, including the 0 that an
     * unrecognised weekday name produces, makes Joda throw, and the catch turns that into null.
     */
    public static LocalDate lastWeekdayOfMonth(int dayOfWeek, int monthOfYear, int year) {
        try {
            // This starts from the 1st of the following month and picks the weekday in that week.
            // If that date falls past the target month, stepping back a week gives the last
            // occurrence inside it. As in nthWeekdayOfMonth, one day is subtracted, since the
            // weekday numbers run one ahead of Joda's.
            LocalDate localDate = new LocalDate(year, monthOfYear, 1) // create a date in our month
                    .plusMonths(1)                  // go to the next month
                    .withDayOfWeek(dayOfWeek).minusDays(1); // set the weekday

            // Example: the next month starts on a Monday and Saturday (7) is requested.
            // withDayOfWeek gives that Sunday the 7th, and one day back is the 6th. That date is
            // still in the next month, so one week back lands on the target month's second-to-last
            // day, which is its last Saturday.
            if (localDate.getMonthOfYear() != monthOfYear) { // if it's in another month
                localDate = localDate.minusWeeks(1); // go back one week
            }

            return localDate;
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * Finds the first matching weekday inside the month, then adds nth - 1 weeks. The result is
     * not checked against the month. A fifth occurrence can therefore land in the next month, and
     * an nth of 0 lands in the previous one; scheduleAdherence drops both through its month
     * comparison. Out-of-range arguments make Joda throw, which yields null.
     */
    public static LocalDate nthWeekdayOfMonth(int dayOfWeek, int nth, int monthOfYear, int year) {
        try {
            LocalDate localDate = new LocalDate(year, monthOfYear, 1)
                    .withDayOfWeek(dayOfWeek).minusDays(1);

            // withDayOfWeek stays inside the Monday-to-Sunday week that holds the 1st, and the day
            // subtracted after it can fall into the previous month. One week forward then gives a
            // day between the 1st and the 7th. Example: when the 1st is a Monday, Sunday (1) first
            // becomes the last day of the previous month, and plusWeeks(1) makes it the 7th.
            if (localDate.getMonthOfYear() != monthOfYear) {
                localDate = localDate.plusWeeks(1);
            }

            // The weekday numbers from resolveWeekdayDate run one ahead of Joda's (Joda uses 1 for
            // Monday), so the minusDays(1) after withDayOfWeek steps back onto the named day. For
            // example, with nth = 2 and the first match on the 3rd, the result is 3 + 7 = the 10th.
            return localDate.plusWeeks(nth - 1);
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * Maps an English weekday name, compared without regard to case, to 1 for Sunday through 7 for
     * Saturday, then delegates. nth from 1 to 5 selects an ordinal occurrence, and 6 selects the
     * last one. An unmatched name leaves dayOfWeek at 0, which the Joda call rejects, so the
     * result is null.
     */
    public static LocalDate resolveWeekdayDate(String weekdayText, int nth, int year, int month) {
        int dayOfWeek = 0;
        if (weekdayText.equalsIgnoreCase("SUNDAY")) {
            dayOfWeek = 1;
        } else if (weekdayText.equalsIgnoreCase("MONDAY")) {
            dayOfWeek = 2;
        } else if (weekdayText.equalsIgnoreCase("TUESDAY")) {
            dayOfWeek = 3;
        } else if (weekdayText.equalsIgnoreCase("WEDNESDAY")) {
            dayOfWeek = 4;
        } else if (weekdayText.equalsIgnoreCase("THURSDAY")) {
            dayOfWeek = 5;
        } else if (weekdayText.equalsIgnoreCase("FRIDAY")) {
            dayOfWeek = 6;
        } else if (weekdayText.equalsIgnoreCase("SATURDAY")) {
            dayOfWeek = 7;
        }

        // Any nth other than 6, including 0 or values above 5, goes to nthWeekdayOfMonth
        // unchanged.
        return nth == 6 // last , instead of 5th for last selection
                ? lastWeekdayOfMonth(dayOfWeek, month, year)
                : nthWeekdayOfMonth(dayOfWeek, nth, month, year);
    }

    /**
     * Adds one adherence row for one occurrence; dateTime must follow the yyyy:MM:dd HH:mm:ss
     * pattern. The row starts with status, prev_status and notification_status at -1,
     * current_stage from currStage (scheduleAdherence passes 0) and an empty missed_reason. Any
     * exception, a parse failure included, is logged and the row is skipped. The insert is the
     * last step, so no partial row is written.
     */
    public final void insertAdherenceRow(SQLiteDatabase myDb, int reminderId, String dateTime, int currStage, long groupId) {

        try {
            SimpleDateFormat formatter2;
            // alert_time records the moment of insertion, formatted in GMT. getLatestAlert parses
            // it back with the same pattern and zone.
            String alertTime = "";
            formatter2 = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US);
            formatter2.setTimeZone(TimeZone.getTimeZone("GMT"));
            alertTime += formatter2.format(new Date());
            ContentValues values = new ContentValues();

            //insert into Reminder_Adherence table
            values.put("reminder_id", reminderId);
            values.put("status", -1);
            values.put("prev_status", -1);
            values.put("notification_status", -1);
            // The same occurrence is stored three ways. event_date_time goes through
            // DateUtils.toAndroidTime and is what updateAlertStatusForEvent and getAlertsForGroup
            // match as text. last_updated_date_time keeps the raw input text.
            // event_schedule_date_time holds epoch milliseconds for the comparisons with the
            // current time.
            values.put("event_date_time", DateUtils.toAndroidTime(dateTime));
            values.put("alert_time", alertTime);
            values.put("last_updated_date_time", dateTime);
            values.put("current_stage", currStage);
            values.put("group_id", groupId);
            values.put("missed_reason", "");
            String pick_dateTime = dateTime;
            // formatter1 has no zone set, so dateTime is read in the device default zone, unlike
            // alert_time above, which uses GMT.
            SimpleDateFormat formatter1 = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US);


            formatter1.parse(dateTime);

            Date date = formatter1.parse(pick_dateTime);
            String dats = formatter1.format(date);
            Log.w("EVENT DATE TIME format", "" + dats);
            // Example: 08:00 local time in a zone one hour ahead of GMT gives the epoch value of
            // 07:00 GMT. updateMissedAlertStages and updateNextAlerts compare this number with new
            // Date().getTime().
            long epoch = date.getTime();
            values.put("event_schedule_date_time", epoch);

            myDb.insert("Reminder_Adherence", null, values);
        } catch (Exception e) {
            Log.e(LOG_TAG, "Exception in insertRowIntoTable", e);
        }
    }

    /**
     * Rebuilds the occurrences of one reminder from startDate to endDate, both in yyyy:MM:dd form
     * with both ends included, at the time of day given in time as HH:mm:ss. frequency is matched
     * against fixed labels. A label that matches no branch inserts nothing, after the delete below
     * has already run. New rows start at current_stage 0, and callers run refreshAlertStages
     * afterwards to pick the next row.
     */
    public void scheduleAdherence(String startDate, String frequency, String customFreq, String endDate, int reminderId, String time, long groupId) {

        try {
            int freq = 0;

            // Only rows at stages 0 and 1 are cleared, so due and past rows at stage 2 keep their
            // status. The numeric literals 0000 and 0001 compare equal to 0 and 1. Since this runs
            // before any parsing, a failure further down leaves the reminder with no upcoming
            // rows.
            writableDb.delete("Reminder_Adherence", "reminder_id" + "=" + reminderId + " AND" + "(" + "current_stage" + "=0000" + " OR " + "current_stage" + " =0001" + ") ", null);


            // Both dates parse to midnight in the default zone, and the before/equals loop tests
            // compare those instants. A malformed date throws here and is logged by the catch at
            // the end of the method.
            SimpleDateFormat start = new SimpleDateFormat("yyyy:MM:dd", Locale.US);

            String pick_date1 = startDate;
            String pick_date12 = endDate;
            Date startDate1 = start.parse(pick_date1);
            Date endDate1 = start.parse(pick_date12);
            Calendar c = Calendar.getInstance();
            c.setTime(startDate1);

            Calendar c1 = Calendar.getInstance();
            c1.setTime(endDate1);
            // Each fixed-step branch walks c forward from the start by its day count while c is
            // not after the end date, so the end date itself is included when a step lands on it.
            // Example: start on the 1st, end on the 10th, Every 3 days gives the 1st, 4th, 7th and
            // 10th.
            if (frequency.equalsIgnoreCase("Every day") || frequency.equalsIgnoreCase("Daily")) {

                Date date2 = c.getTime();
                while (c.before(c1) || c.equals(c1)) {
                    String nextDate = DateUtils.formatDate(date2, "yyyy:MM:dd") + " " + time;
                    insertAdherenceRow(writableDb, reminderId, nextDate, 0, groupId);
                    freq = 1;
                    c.add(Calendar.DATE, freq);
                    date2 = c.getTime();
                }

            } else if (frequency.equalsIgnoreCase("Every other day")) {
                Date date2 = c.getTime();
                while (c.before(c1) || c.equals(c1)) {
                    String nextDate = DateUtils.formatDate(date2, "yyyy:MM:dd") + " " + time;
                    insertAdherenceRow(writableDb, reminderId, nextDate, 0, groupId);
                    freq = 2;
                    c.add(Calendar.DATE, freq);
                    date2 = c.getTime();
                }

            } else if (frequency.equalsIgnoreCase("Every 3 days")) {
                Date date2 = c.getTime();
                while (c.before(c1) || c.equals(c1)) {
                    String nextDate = DateUtils.formatDate(date2, "yyyy:MM:dd") + " " + time;
                    insertAdherenceRow(writableDb, reminderId, nextDate, 0, groupId);
                    freq = 3;
                    c.add(Calendar.DATE, freq);
                    date2 = c.getTime();
                }

            } else if (frequency.equalsIgnoreCase("Every 4 days")) {
                Date date2 = c.getTime();
                while (c.before(c1) || c.equals(c1)) {
                    String nextDate = DateUtils.formatDate(date2, "yyyy:MM:dd") + " " + time;
                    insertAdherenceRow(writableDb, reminderId, nextDate, 0, groupId);
                    freq = 4;
                    c.add(Calendar.DATE, freq);
                    date2 = c.getTime();
                }

            } else if (frequency.equalsIgnoreCase("Every 5 days")) {
                Date date2 = c.getTime();
                while (c.before(c1) || c.equals(c1)) {
                    String nextDate = DateUtils.formatDate(date2, "yyyy:MM:dd") + " " + time;
                    insertAdherenceRow(writableDb, reminderId, nextDate, 0, groupId);
                    freq = 5;
                    c.add(Calendar.DATE, freq);
                    date2 = c.getTime();
                }

            } else if (frequency.equalsIgnoreCase("Every 6 days")) {
                Date date2 = c.getTime();
                while (c.before(c1) || c.equals(c1)) {
                    String nextDate = DateUtils.formatDate(date2, "yyyy:MM:dd") + " " + time;
                    insertAdherenceRow(writableDb, reminderId, nextDate, 0, groupId);
                    freq = 6;
                    c.add(Calendar.DATE, freq);
                    date2 = c.getTime();
                }

            } else if (frequency.equalsIgnoreCase("Every week") || frequency.equalsIgnoreCase("Once a week")) {
                Date date2 = c.getTime();
                while (c.before(c1) || c.equals(c1)) {
                    String nextDate = DateUtils.formatDate(date2, "yyyy:MM:dd") + " " + time;
                    insertAdherenceRow(writableDb, reminderId, nextDate, 0, groupId);
                    freq = 7;
                    c.add(Calendar.DATE, freq);
                    date2 = c.getTime();
                }

            } else if (frequency.equalsIgnoreCase("Every other week")) {
                Date date2 = c.getTime();
                while (c.before(c1) || c.equals(c1)) {
                    String nextDate = DateUtils.formatDate(date2, "yyyy:MM:dd") + " " + time;
                    insertAdherenceRow(writableDb, reminderId, nextDate, 0, groupId);
                    freq = 14;
                    c.add(Calendar.DATE, freq);
                    date2 = c.getTime();
                }

            } else if ((frequency.equalsIgnoreCase("Every month") ||
                    frequency.equalsIgnoreCase("Once a month")) && customFreq.trim().length() == 0) {
                // This branch runs only when customFreq is blank. A non-blank customFreq sends
                // Every month to the custom branch below and sends Once a month to no branch,
                // because that label lacks Every. Calendar.add clamps a day the next month lacks,
                // and c keeps the clamped day: a start on the 31st gives the 31st, then the last
                // day of a shorter month, then that smaller day from then on.
                Date date2 = c.getTime();
                while (c.before(c1) || c.equals(c1)) {
                    String nextDate = DateUtils.formatDate(date2, "yyyy:MM:dd") + " " + time;
                    insertAdherenceRow(writableDb, reminderId, nextDate, 0, groupId);
                    freq = 1;
                    c.add(Calendar.MONTH, freq);
                    date2 = c.getTime();
                }

            } else if (frequency.equalsIgnoreCase("One time only")) {
                // One time only writes a single row on the start date and ignores endDate.
                String nextDate = DateUtils.formatDate(c.getTime(), "yyyy:MM:dd") + " " + time;
                insertAdherenceRow(writableDb, reminderId, nextDate, 0, groupId);
            } else if (frequency.contains("Every") && frequency.contains("month") && (customFreq.trim().length() > 0)) {

                // The contains checks on this branch are case-sensitive, unlike the
                // equalsIgnoreCase checks above. Example: Every 3 months strips to 3, and Every
                // month means 1. Any other wording leaves text that parseInt rejects, and the
                // NumberFormatException ends the method through the outer catch.
                int interval = frequency.equalsIgnoreCase("Every month") ? 1 : Integer.parseInt(frequency.replace("Every ", "").replace(" months", ""));

                // The on_the form reads as on_the, an ordinal word, a space and a weekday name;
                // for example, on_the Second Tuesday splits into Second and Tuesday below. If no
                // space remains after the prefix is removed, substring throws, and the outer catch
                // logs it.
                if (customFreq.contains("on_the")) {

                    String temp = customFreq.replace("on_the ", "");
                    String dayOfWeekStr = temp.substring(0, temp.indexOf(" ")).trim();
                    String freqDay = temp.substring(temp.indexOf(" ") + 1);
                    // The ordinal must match one of these words exactly, case included. Its index
                    // plus one is passed as nth, so Last becomes 6, which resolveWeekdayDate
                    // treats as the last occurrence. An unmatched word leaves -1, which becomes an
                    // nth of 0.
                    String dayOfWeekStrArray[] = {"First", "Second", "Third", "Fourth", "Fifth", "Last"};
                    int dayOfWeekValue = -1;
                    for (int i = 0; i < dayOfWeekStrArray.length; i++) {
                        if (dayOfWeekStrArray[i].equals(dayOfWeekStr)) {
                            dayOfWeekValue = i;
                            break;
                        }
                    }

                    Date date2 = c.getTime();

                    while (c.before(c1) || c.equals(c1)) {

                        // c only supplies the year and month; its day of month never affects the
                        // resolved date. Calendar months are zero-based, so one is added for Joda.
                        LocalDate dt = resolveWeekdayDate(freqDay, dayOfWeekValue + 1, c.get(Calendar.YEAR), ((c.get(Calendar.MONTH)) + 1));
                        if (dt != null) {
                            Date dtt = dt.toDateTimeAtStartOfDay().toDate();
                            // An occurrence is kept when it falls on or after the start date and
                            // inside c's month. This drops occurrences in the first month that
                            // come before the start, and any fifth or nth-0 result that spilled
                            // into a neighbouring month. Only c is compared with endDate, so the
                            // last visited month's occurrence is written even when it falls after
                            // endDate.
                            if ((startDate1.before(dtt) || startDate1.equals(dtt)) && dt.getMonthOfYear() == (c.get(Calendar.MONTH) + 1)) {
                                String nextDate = DateUtils.formatDate(dtt, "yyyy:MM:dd") + " " + time;
                                insertAdherenceRow(writableDb, reminderId, nextDate, 0, groupId);
                            }

                        }


                        // Stepping by interval months visits every interval-th month from the
                        // start month; with Every 2 months, the start month, then the month two
                        // later, and so on.
                        c.add(Calendar.MONTH, interval);
                        date2 = c.getTime();
                    }
                } else if (customFreq.contains("each")) {

                    // The each form writes rows on c's own day of month every interval months, but
                    // only for dates after the current moment. c sits at midnight, so a start date
                    // of today is skipped and the first row falls on the next visited date. A
                    // customFreq containing neither on_the nor each writes nothing.
                    Date date2 = c.getTime();
                    while (c.before(c1) || c.equals(c1)) {
                        if (date2.after(new Date())) {
                            String nextDate = DateUtils.formatDate(date2, "yyyy:MM:dd") + " " + time;
                            insertAdherenceRow(writableDb, reminderId, nextDate, 0, groupId);
                        }

                        c.add(Calendar.MONTH, interval);
                        date2 = c.getTime();
                    }
                }
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "Exception in logReminder", e);
        }
    }

    /**
     * Marks an alert for status
     *
     * @param alertId [long]
     * @param status  status to record for alert
     */
    public int updateAlertStatus(long alertId, int status) {

        // alertId is the adherence row _id. The return value is the number of rows changed, 0 when
        // no row matched or the update threw.
        String[] whereArgs = {String.valueOf(alertId)};
        ContentValues updatedValues = new ContentValues();
        int rows = 0;
        updatedValues.put("status", status);
        try {
            rows = writableDb.update("Reminder_Adherence", updatedValues,
                    "_id" + " = ? ", whereArgs);
        } catch (Exception e) {
            Log.e(LOG_TAG, "Exception in markAlertStatus "
                    + e.getMessage());
        }
        return rows;
    }

    /**
     * Finds the row by adherence _id, as updateAlertStatus does, and also overwrites
     * missed_reason. A null reason is written as NULL, unlike updateAlertWithMissedReason, which
     * leaves the column alone when reason is null. Returns the rows changed, 0 on failure.
     */
    public int updateAlertWithReason(long alertId, int status, String reason) {

        String[] whereArgs = {String.valueOf(alertId)};
        ContentValues updatedValues = new ContentValues();
        int rows = 0;
        updatedValues.put("status", status);
        updatedValues.put("missed_reason",
                reason);
        try {
            rows = writableDb.update("Reminder_Adherence", updatedValues,
                    "_id" + " = ? ", whereArgs);
        } catch (Exception e) {
            Log.e(LOG_TAG, "Exception in updateAlert "
                    + e.getMessage());
        }
        return rows;
    }

    /**
     * Removes untouched occurrences (status -1) of reminders whose reminder_active is anything but
     * 1, such as the -1 that deleteReminder writes. Rows with any recorded status remain and still
     * count in getAdherencePercentage.
     */
    public synchronized void deleteStaleAdherence() {

        Cursor cursor = null;

        try {
            String query = "delete from Reminder_Adherence where reminder_id in (select _id from reminders where reminder_active <> 1) and status = -1 ;";
            // rawQuery only prepares the statement; SQLite runs it when the cursor is first
            // stepped. moveToFirst is therefore what performs the DELETE, and the same pattern
            // drives every UPDATE and DELETE sent through rawQuery below.
            cursor = readableDb.rawQuery(
                    query, null);
            cursor.moveToFirst();
        } catch (Exception e) {
            Log.d(LOG_TAG, "15. " +e.getMessage(), e);
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * Lists reminders with reminder_active 1, sorted by the start_time text. A failure on any row
     * ends the loop through the outer catch, so the list then holds only the rows read before it.
     */
    public List<Reminder> getActiveReminders() {

        List<Reminder> reminderArray = new ArrayList<>();
        Cursor cursor = null;

        try {

            String[] columns = new String[]{"_id", "type", "interval_amount", "start_time", "reminder_set", "reminder_name", "group_id"};
            String selection = "reminder_active" + " = ? ";

            String[] args = new String[]{String.valueOf(1)};
            cursor = readableDb.query("Reminders", columns,
                    selection, args, null, null,
                    "start_time" + " ASC");
            // getCount bounds the loop, so an empty cursor reads nothing and yields an empty list.
            cursor.moveToFirst();
            for (int count = 0; count < cursor.getCount(); count++) {
                Reminder alarm = new Reminder();
                Time startTime = new Time();

                String type = cursor.getString(cursor
                        .getColumnIndexOrThrow("type"));
                long id = cursor.getLong(cursor
                        .getColumnIndexOrThrow("_id"));
                String startTimeString = cursor.getString(cursor
                        .getColumnIndexOrThrow("start_time"));
                String repetition = cursor.getString(cursor
                        .getColumnIndexOrThrow("interval_amount"));
                String title = cursor.getString(cursor
                        .getColumnIndexOrThrow("reminder_name"));
                int list_type = cursor.getInt(cursor
                        .getColumnIndexOrThrow("reminder_set"));
                int group_id=cursor.getInt(cursor.getColumnIndexOrThrow("group_id"));

                // start_time holds the Time.toString text written by insertReminder: YYYYMMDD, a
                // separator at index 8, HHMMSS, then the zone id up to the opening parenthesis.
                // Characters 4 and 5 give the month as 1 to 12, while set below expects 0 to 11,
                // hence month - 1.
                try {
                    String yearString = startTimeString.substring(0, 4);
                    String monthString = startTimeString.substring(4, 6);
                    String dayString = startTimeString.substring(6, 8);

                    String hourString = startTimeString.substring(9, 11);
                    String minString = startTimeString.substring(11, 13);
                    String secString = startTimeString.substring(13, 15);

                    // Without a parenthesis, indexOf returns -1 and substring throws
                    // StringIndexOutOfBoundsException. This inner catch does not handle that
                    // exception, so it reaches the outer catch and ends the list.
                    int endIndex = startTimeString.indexOf("(");
                    String alarm_date_time_zone = startTimeString.substring(15, endIndex);

                    int year = Integer.parseInt(yearString);
                    int month = Integer.parseInt(monthString);
                    int day = Integer.parseInt(dayString);

                    int hour = Integer.parseInt(hourString);
                    int min = Integer.parseInt(minString);
                    int sec = Integer.parseInt(secString);

                    // The wall-clock fields are set in the stored zone first, then switchTimezone
                    // keeps the instant and rewrites the fields for the device zone.
                    startTime = new Time(alarm_date_time_zone);
                    startTime.set(sec, min, hour, day, month - 1, year);

                    String tz = Time.getCurrentTimezone();
                    startTime.switchTimezone(tz);
                } catch (TimeFormatException e) {
                    Log.d(LOG_TAG, "1.Could not parse time as a string");
                }


                alarm.setReminderId(id);
                // The timestamp field carries the group id; insertReminder writes getTimestamp
                // back into group_id.
                alarm.setTimestamp(group_id);
                alarm.setFrequency(Reminder.Frequency.fromLabel(repetition));
                alarm.setType(Reminder.ReminderType.fromLabel(type));
                alarm.setStartTime(startTime);
                alarm.setPriority(list_type);
                alarm.setTitle(title);
                reminderArray.add(alarm);
                cursor.moveToNext();
            }

        } catch (Exception e) {
            Log.d(LOG_TAG, "Exception in retrieveAllReminders : "
                    + e.getMessage(), e);
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return reminderArray;
    }

    /**
     * Reads every column of one reminder. When no row matches, the first getString throws and the
     * catch logs it. The returned Reminder then has none of these fields set, not even the id,
     * because setReminderId comes after the reads.
     */
    public Reminder getReminderData(long reminderId) {

        Cursor cursor = null;
        Reminder reminder = new Reminder();
        Time startTime = new Time();

        try {
            String selection = "_id" + " = ? ";

            String[] args = new String[]{String.valueOf(reminderId)};

            cursor = readableDb.query(
                    "Reminders", null,
                    selection, args, null, null, null);
            cursor.moveToFirst();
            String type = cursor.getString(cursor.getColumnIndexOrThrow("type"));
            String repetition = cursor.getString(cursor.getColumnIndexOrThrow("interval_amount"));
            String startTimeString = cursor.getString(cursor.getColumnIndexOrThrow("start_time"));
            int list_type = cursor.getInt(cursor.getColumnIndexOrThrow("reminder_set"));
            String title = cursor.getString(cursor.getColumnIndexOrThrow("reminder_name"));
            String subtitle = cursor.getString(cursor.getColumnIndexOrThrow("reminder_notes"));
            String msg = cursor.getString(cursor.getColumnIndexOrThrow("reminder_custom_frequency_string"));
            String note = cursor.getString(cursor.getColumnIndexOrThrow("reminder_details_part_of_day"));
            int display_order = cursor.getInt(cursor.getColumnIndexOrThrow("reminder_detail_position_in_spinner"));

            try {
                // Here start_time is parsed whole rather than sliced as in getActiveReminders,
                // then switched to the zone id Z. showReminderNotification switches it again, to
                // the device zone, before formatting.
                startTime.parse(startTimeString);
                startTime.switchTimezone("Z");

            } catch (TimeFormatException e) {
                Log.d(LOG_TAG, "7.Could not parse startTime as a string");
            }

            reminder.setReminderId(reminderId);
            reminder.setType(Reminder.ReminderType.fromLabel(type));
            reminder.setFrequency(Reminder.Frequency.fromLabel(repetition));
            reminder.setStartTime(startTime);
            reminder.setPriority(list_type);
            reminder.setTitle(title);
            reminder.setSubtitle(subtitle);
            reminder.setMessage(msg);
            reminder.setNote(note);
            reminder.setDisplayOrder(display_order);

        } catch (Exception e) {
            Log.d(LOG_TAG, "Exception in retrieveReminderData : "
                    + e.getMessage(), e);
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return reminder;
    }

    /**
     * Posts one notification for an alert, built from the reminder's stored data; alertId and
     * alertType travel only in the Intent extras. The channel is created first because the builder
     * refers to its id. On Android, creating a channel that already exists keeps it and updates
     * only its name and description.
     */
    public final void showReminderNotification(long alertId, long reminderId, long alertType) {
        createNotificationChannel2();
        NotificationCompat.Builder builder = null;
        Reminder reminder = ReminderDatabase2.getInstance().getReminderData(reminderId);
        Context context = SpecialtyRxApp.getInstance();
        Time startTime = reminder.getStartTime();
        startTime.switchTimezone(Time.getCurrentTimezone());
        // %l is the 12-hour hour padded with a space, so five past eight in the evening reads as
        // 8:05 PM with a leading space.
        String timeStr = startTime.format("%l:%M %p");
        String contentText = reminder.getType().getLabel()
                + " @ " + timeStr;
        int currentVersion = Build.VERSION.SDK_INT;
        String CHANNEL_ID=context.getString(R.string.reminder_channel_id);


        // setPriority(1) equals NotificationCompat.PRIORITY_HIGH, which matches the channel's high
        // importance on releases that read priority instead of channels.
        builder =
                new NotificationCompat.Builder(context, CHANNEL_ID)
                        .setPriority(1)
                        .setContentText(contentText)
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setContentTitle(context.getString(R.string.cvs_caremark))
                        .setSubText(contentText)
                        .setAutoCancel(true);

        Intent alertActivity = new Intent(context, HomePageActivity.class);
        alertActivity.putExtra("reminder_time", timeStr);
        alertActivity.putExtra("ALARM_INTENT", "alarm");
        alertActivity.putExtra("reminder_frequency", reminder.getFrequency().getLabel());
        alertActivity.putExtra("reminder_id", reminderId);
        alertActivity.putExtra("alert_id", alertId);
        alertActivity.putExtra("reminder_type", reminder.getType().getLabel());
        alertActivity.putExtra("reminder_name", reminder.getTitle() != null ? reminder.getTitle() : "");
        alertActivity.putExtra("ALERT_TYPE", alertType);
        // NEW_TASK is required because the activity is started from the application context rather
        // than an activity. CLEAR_TASK removes the existing task before HomePageActivity starts.
        alertActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);

        PendingIntent pendingIntent;
        // The request code is the reminder id, so alerts of the same reminder share one
        // PendingIntent slot. From Build.VERSION_CODES.S on, the existing one is updated with the
        // new extras; before that, the old one is cancelled and replaced. Both variants are
        // immutable.
        if (currentVersion >= Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getActivity(context, (int) reminder.getReminderId(), alertActivity, PendingIntent.FLAG_IMMUTABLE |
                    PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            pendingIntent = PendingIntent.getActivity(context, (int) reminder.getReminderId(), alertActivity, PendingIntent.FLAG_IMMUTABLE |
                    PendingIntent.FLAG_CANCEL_CURRENT);
        }
        builder.setContentIntent(pendingIntent);
        // Long.hashCode is (int)(value ^ (value >>> 32)), so an id below 2^31 is its own
        // notification id; 42 gives 42. A later alert of the same reminder replaces the
        // notification already shown.
        int alarmId = Long.valueOf(reminder.getReminderId()).hashCode();
        notificationManager.notify(alarmId, builder.build());

    }

    /**
     * Regenerates the rows of every active reminder in a group from a new start date, keeping each
     * reminder's own time of day and frequency. The date comes from start, the time of day from
     * each reminder's start_time, and the end from DateUtils.addDaysToDate(startDate, 210).
     * refreshAlertStages runs once, after all reminders are scheduled.
     */
    public void rescheduleGroupAdherence(long groupId, int reminderId, String start) {
        Log.d(LOG_TAG, "came here");
        Cursor cursor = null;

        try {
            String query = "select _id,start_time,interval_amount,reminder_custom_frequency_string from Reminders where group_id = ? and reminder_active = 1";
            String[] selectionArgs = {String.valueOf(groupId)};
            cursor = readableDb.rawQuery(query, selectionArgs);
            cursor.moveToFirst();

            for (int count = 0; count < cursor.getCount(); count++) {

                Time time = new Time();
                Time startDate_String = new Time();
                String editStartTime = cursor.getString(cursor
                        .getColumnIndexOrThrow("start_time"));
                String frequency = cursor.getString(cursor
                        .getColumnIndexOrThrow("interval_amount"));
                String customFreq = cursor.getString(cursor
                        .getColumnIndexOrThrow("reminder_custom_frequency_string"));


                try {
                    time.parse(editStartTime);
                    Log.d(LOG_TAG, "Time is : " + time);

                } catch (TimeFormatException e) {
                    Log.d(LOG_TAG, "updateAdherence : Could not parse time as a string");
                }

                try {
                    // start is read with Time.parse, so it must be in a form that method accepts;
                    // checkLastRecord passes an adherence column as stored. If parsing fails, the
                    // failure is logged and the Time is formatted as constructed.
                    startDate_String.parse(start);
                    Log.d(LOG_TAG, " Start Time:" + startDate_String);

                } catch (TimeFormatException e) {
                    Log.d(LOG_TAG, "updateAdherence : Could not parse time as a string");
                }

                // Both values move to the device zone before formatting, so the date and time of
                // day passed on are local, which matches scheduleAdherence parsing them in the
                // default zone.
                time.switchTimezone(Time.getCurrentTimezone());
                startDate_String.switchTimezone(Time.getCurrentTimezone());

                String startDate = startDate_String.format("%Y:%m:%d");
                String timeZone = time.format("%H:%M:%S");
                String endTime = startDate;
                endTime = DateUtils.addDaysToDate(endTime, 210);
                Log.d(LOG_TAG, "startDate: " + startDate);
                // Every active reminder of the group is scheduled under its own _id.
                scheduleAdherence(startDate, frequency, customFreq, endTime, cursor.getInt(cursor.getColumnIndexOrThrow("_id")), timeZone, groupId);
                cursor.moveToNext();
            }

            refreshAlertStages();

        } catch (Exception e) {
            Log.d(LOG_TAG, "Exception in updateAdherence : "
                    + e.getMessage(), e);
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }


    /**
     * Sets the status of a reminder's occurrence found by its event_date_time text, which must
     * match the stored toAndroidTime form exactly. Every row with that reminder and text is
     * updated, and the count is not returned.
     */
    public void updateAlertStatusForEvent(long reminderId, String eventDateTime, int event_status) {

        ContentValues updatedValues = new ContentValues();
        updatedValues.put("status",
                event_status);

        try {

            writableDb.update("Reminder_Adherence", updatedValues,
                    "reminder_id" + " = " + reminderId + " AND " + "event_date_time" + " = ?",
                    new String[]{String.valueOf(eventDateTime)});
        } catch (Exception e) {
            Log.e(LOG_TAG, "Exception in updateAlert "
                    + e.getMessage());
        }
    }

    /**
     * Sets status on rows matched as in updateAlertStatusForEvent. A null reason leaves
     * missed_reason untouched.
     */
    public void updateAlertWithMissedReason(long reminderId,
                                            String eventDateTime, int event_status, String reason) {

        ContentValues updatedValues = new ContentValues();
        updatedValues.put("status",
                event_status);
        if (reason != null) {
            updatedValues.put("missed_reason", reason);
        }


        try {

            writableDb.update("Reminder_Adherence", updatedValues,
                    "reminder_id" + " = " + reminderId + " AND " + "event_date_time" + " = ?",
                    new String[]{String.valueOf(eventDateTime)});
        } catch (Exception e) {
            Log.e(LOG_TAG, "Exception in updateAlert "
                    + e.getMessage());
        }

    }

    /**
     * Flags due alerts awaiting an answer (stage 2, status 0) that are still unnotified (-1) as
     * notified (0), which keeps updateAlertsOnNotify from posting them again. It is called from
     * that method's finally block.
     */
    public final void markNotifiedAlerts() {
        ContentValues updatedValues = new ContentValues();
        updatedValues.put("notification_status", 0);
        try {
            writableDb
                    .update("Reminder_Adherence",
                            updatedValues,
                            "current_stage" + " = 2 and "
                                    + " "
                                    + "status" + " = 0 and "
                                    + "notification_status" + " = -1", null);
        } catch (Exception e) {
            Log.e(LOG_TAG, "Exception in updateAlertBasedOnNotification "
                    + e.getMessage());
        }
    }

    /**
     * Within each group, keeps only the most recent due alert awaiting an answer and sets every
     * older one (stage 2, status 0) to status 3. The innermost select finds each group's largest
     * event_schedule_date_time, the middle one lists due rows that are not that maximum, and the
     * outer update matches rows to that list by time and group. Example: due rows at 08:00, 12:00
     * and 16:00 in one group leave 16:00 at 0 and turn the other two to 3.
     */
    public synchronized void markLatestMissedAlerts() {
        Cursor cursor = null;
        try {
            String query = " update Reminder_Adherence\n" +
                    "set status = 3\n" +
                    "where status = 0 and current_stage = 2 and\n" +
                    "exists\n" +
                    "(select event_schedule_date_time, group_id from (\n" +
                    "select event_schedule_date_time, group_id from Reminder_Adherence where\n" +
                    "status = 0 and current_stage = 2\n" +
                    "and not exists (\n" +
                    "select event_schedule_date_time, group_id\n" +
                    "from (\n" +
                    "select max(event_schedule_date_time) as event_schedule_date_time, group_id from\n" +
                    "Reminder_Adherence where status = 0 and current_stage = 2 group by group_id ) as a1\n" +
                    "where Reminder_Adherence.event_schedule_date_time = a1.event_schedule_date_time\n" +
                    "and Reminder_Adherence.group_id = a1.group_id )) as a1\n" +
                    "where  Reminder_Adherence.event_schedule_date_time = a1. event_schedule_date_time\n" +
                    "and Reminder_Adherence.group_id = a1.group_id)  ";

            cursor = readableDb.rawQuery(query, null);
            cursor.moveToFirst();
        } catch (Exception e) {
            Log.d(LOG_TAG, "14. " + e.getMessage(), e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

    }

    /**
     * Pauses every untouched upcoming row (stage 0 or 1, status -1) of all active reminders in the
     * group that reminderId belongs to. In SQLite, the right-hand sides of SET read the old row,
     * so prev_status receives -1 while status becomes 4. resumeGroupAlerts restores status from
     * prev_status.
     */
    public synchronized void pauseGroupAlerts(long reminderId) {
        Cursor cursor = null;

        try {
            String query = "UPDATE Reminder_Adherence SET status = 4, prev_status = status WHERE current_stage IN (0,1)" +
                    " AND status = -1 and reminder_id in (select _id from reminders where group_id in (select group_id from reminders where _id = " + reminderId + ") and reminder_active = 1)";
            cursor = readableDb.rawQuery(query, null);
            cursor.moveToFirst();
            cursor.close();
        } catch (Exception e) {
            Log.d(LOG_TAG, "16." + e.getMessage(), e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Writes reminder.getTimestamp() as the group_id of the reminder with that _id. Returns the
     * number of rows changed, 0 on failure.
     */
    public long updateReminderGroup(Reminder reminder) {
        String[] whereArgs = {String.valueOf(reminder.getReminderId())};
        int rows = 0;
        ContentValues updatedValues = new ContentValues();
        updatedValues.put("group_id", reminder.getTimestamp());
        try {
            rows = writableDb.update("Reminders", updatedValues,
                    "_id" + " = ? ", whereArgs);
        } catch (Exception e) {
            Log.e(LOG_TAG, "Exception in updateReminderGroupId "
                    + e.getMessage());
        }
        return rows;
    }

    /**
     * Undoes pauseGroupAlerts for the same group by restoring prev_status on status 4 rows, then
     * settles stages in finally. Past-due rows move to stage 2 first, then the next upcoming rows
     * get stage 1, then untouched rows of inactive reminders are removed. This order turns time
     * that passed during the pause into due or past rows before the next alert is picked. The
     * follow-up runs whenever rawQuery returned a cursor, even if stepping it threw.
     */
    public synchronized void resumeGroupAlerts(long reminderId) {
        Cursor cursor = null;

        try {
            String query = "UPDATE Reminder_Adherence SET status = prev_status WHERE status = 4 and " +
                    "reminder_id in (select _id from reminders where group_id in (select group_id from reminders where _id = " + reminderId + ") and reminder_active = 1)";
            cursor = readableDb.rawQuery(query, null);
            cursor.moveToFirst();
            cursor.close();
        } catch (Exception e) {
            Log.d(LOG_TAG, "17." + e.getMessage(), e);
        } finally {
            if (cursor != null) {
                cursor.close();

                updateMissedAlertStages();

                refreshAlertStages();

                deleteStaleAdherence();
            }
        }
    }

    /**
     * Moves past-due rows at stages 0 and 1 into stage 2 with three statements that must run in
     * this order. Each statement compares against the current epoch milliseconds, written into its
     * SQL text.
     */
    public synchronized void updateMissedAlertStages() {

        Cursor cursor = null;
        Cursor cursor1 = null;
        Cursor cursorTest = null;

        try {
            // First, for each group, the untouched past-due rows whose event_date_time text equals
            // the group's largest such text become stage 2 with status 0, the alert still awaiting
            // an answer; rows of any reminder in the group sharing that text all qualify. Running
            // this first keeps them out of the next statement, which only looks at stages 0 and 1.
            String queryTest = "UPDATE Reminder_Adherence SET current_stage = 2, status = 0 WHERE " +
                    "EXISTS ( SELECT group_id, event_date_time FROM (SELECT group_id, max(event_date_time) as " +
                    "event_date_time FROM Reminder_Adherence b where event_schedule_date_time < " +
                    new Date().getTime() + " AND current_stage IN (0,1) AND status = -1 group by group_id ) AS a1 where a1.group_id = " +
                    "Reminder_Adherence.group_id and a1.event_date_time = Reminder_Adherence.event_date_time ) AND " +
                    "event_schedule_date_time < " + new Date().getTime() +
                    " AND current_stage IN (0,1) AND status = -1;";

            cursorTest = readableDb.rawQuery(queryTest, null);
            cursorTest.moveToFirst();

            // Second, every other past-due row at stage 0 or 1 whose status is not 2 or 3 becomes
            // stage 2 with status 3; this includes paused rows with status 4. The EXISTS subquery
            // finds at least the row itself whenever event_date_time is not null. Example:
            // untouched past rows at 08:00, 12:00 and 16:00 in one group end with 16:00 at status
            // 0 and the other two at 3.
            String query = "UPDATE Reminder_Adherence SET current_stage = 2, status = 3 WHERE " +
                    "EXISTS ( SELECT * FROM Reminder_Adherence b WHERE b.reminder_id = Reminder_Adherence.reminder_id AND " +
                    "b.event_date_time= Reminder_Adherence.event_date_time) and event_schedule_date_time <= " +
                    new Date().getTime() + " AND current_stage IN (0,1) AND status NOT IN (2,3);";

            cursor = readableDb.rawQuery(query, null);
            cursor.moveToFirst();

            // Third, past-due rows already answered with status 2 or 3 that are still at stage 0
            // or 1 move to stage 2 and keep their status.
            String queryTest1 = "UPDATE Reminder_Adherence SET current_stage = 2 WHERE EXISTS ( " +
                    "SELECT * FROM Reminder_Adherence b WHERE b.reminder_id = " +
                    "Reminder_Adherence.reminder_id AND b.event_date_time= Reminder_Adherence.event_date_time)" +
                    " and event_schedule_date_time <= " + new Date().getTime() + " AND " +
                    "current_stage IN (0,1) AND status IN (2,3) ;";

            cursor1 = readableDb.rawQuery(queryTest1, null);
            cursor1.moveToFirst();

        } catch (Exception e) {
            Log.d(LOG_TAG, "10." + e.getMessage(), e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (cursorTest != null) {
                cursorTest.close();
            }
            if (cursor1 != null) {
                cursor1.close();
            }
        }
    }

    /**
     * Looks at the reminder's adherence row with the highest _id. When that row's stage is not 0
     * and the reminder's frequency is not ONCE, the whole group's schedule is rebuilt from a value
     * read off that row. Nothing happens when the reminder has no rows or has no type row.
     */
    public void checkLastRecord(long reminderId) {

        Cursor cursor = null;
        Cursor cursorType = null;
        String type = null;

        try {
            String query = "SELECT * FROM reminder_adherence where reminder_id = " + reminderId + " ORDER BY _id DESC LIMIT 1;";
            String queryType = "SELECT type FROM reminders where _id = " + reminderId;

            cursor = readableDb.rawQuery(query, null);
            cursorType = readableDb.rawQuery(queryType, null);

            if (cursor.moveToFirst()) {
                do {

                    // Columns are read by position from SELECT *, so indexes 2, 5, 7 and 10 depend
                    // on the table's column order; adding or reordering columns changes what is
                    // read here as status, the new start, the stage and group_id. parseInt fails
                    // on a null column, which ends the method through the catch.
                    int status = Integer.parseInt(cursor.getString(2));
                    int stage = Integer.parseInt(cursor.getString(7));

                    // The type cursor is re-read for each adherence row. With LIMIT 1 the outer
                    // loop body runs at most once.
                    if (cursorType.moveToFirst()) {
                        do {
                            type = cursorType.getString(0);
                        } while (cursorType.moveToNext());
                    }


                    Log.d(LOG_TAG, "stage: " + stage + "status: " + status + "reminder id: " + reminderId);

                    // A reschedule happens only when the last row is past stage 0 and the stored
                    // frequency (read with getReminderData) is not ONCE. The row's timestamp then
                    // becomes the new start of the whole group.
                    if (type != null && stage != 0 && getReminderData(reminderId).getFrequency() != Reminder.Frequency.ONCE) {
                        // The value at index 5 becomes the start for rescheduleGroupAdherence,
                        // which reads it with Time.parse.
                        long groupId = Long.parseLong(cursor.getString(10));
                        String newStartDate = cursor.getString(5);
                        Log.d(LOG_TAG, "checkLastRecord-newStartDate: " + newStartDate);
                        rescheduleGroupAdherence(groupId, (int) reminderId, newStartDate);
                    }

                } while (cursor.moveToNext());
            }

        } catch (Exception e) {
            Log.d(LOG_TAG, "25. " + e.getMessage(), e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Builds the schedule for every active reminder in a group, using each reminder's own
     * start_time for both the first date and the time of day. The end is
     * DateUtils.addDaysToDate(startDate, 210). refreshAlertStages runs once, after all reminders
     * are scheduled. scheduleAdherence clears stage 0 and 1 rows before inserting, so existing
     * stage 2 rows are kept and all new rows start at stage 0.
     */
    public void createAdherenceForGroup(long groupId) {
        Cursor cursor = null;

        try {
            String query = "select _id,start_time,interval_amount,reminder_custom_frequency_string from Reminders where group_id = ? and reminder_active = 1";
            String[] selectionArgs = {String.valueOf(groupId)};
            cursor = readableDb.rawQuery(query, selectionArgs);
            cursor.moveToFirst();

            for (int count = 0; count < cursor.getCount(); count++) {
                Time time = new Time();
                int reminderId = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
                String editStartTime = cursor.getString(cursor
                        .getColumnIndexOrThrow("start_time"));
                String frequency = cursor.getString(cursor
                        .getColumnIndexOrThrow("interval_amount"));
                String customFreq = cursor.getString(cursor
                        .getColumnIndexOrThrow("reminder_custom_frequency_string"));


                try {
                    time.parse(editStartTime);
                } catch (TimeFormatException e) {
                    Log.d(LOG_TAG, "3.Could not parse time as a string");
                }
                // Moves the parsed start to the device zone, so the date and time split into the
                // local values that scheduleAdherence parses in the default zone. If parsing
                // fails, the failure is logged and the Time is formatted as constructed.
                time.switchTimezone(Time.getCurrentTimezone());
                String startDate = time.format("%Y:%m:%d");
                String timeZone = time.format("%H:%M:%S");
                String endTime = startDate;
                endTime = DateUtils.addDaysToDate(endTime, 210);

                scheduleAdherence(startDate, frequency, customFreq, endTime, reminderId, timeZone, groupId);
                cursor.moveToNext();
            }

            refreshAlertStages();

        } catch (Exception e) {
            Log.d(LOG_TAG, "Exception in createAdherence : "
                    + e.getMessage(), e);
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }


    /**
     * Registers the reminder channel at high importance, with its name, description and id taken
     * from resources. The id must stay equal to the one showReminderNotification gives the
     * builder. This method fetches its own NotificationManager instead of using the field.
     */
    public final void createNotificationChannel2() {
        Context context = SpecialtyRxApp.getInstance();
        CharSequence name = context.getString(R.string.reminder_notification_channel_name);
        String description = context.getString(R.string.reminder_notification_channel_description);
        String CHANNEL_ID=context.getString(R.string.reminder_channel_id);
        int importance = NotificationManager.IMPORTANCE_HIGH;
        NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, importance);
        channel.setDescription(description);

        NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
        notificationManager.createNotificationChannel(channel);
    }

    /**
     * Removes the reminder's stage 0 and 1 rows and keeps stage 2 history; the DELETE runs when
     * moveToFirst steps the cursor.
     */
    public void deleteUpcomingAdherence(long reminderId) {

        Cursor cursor = null;

        try {
            String query = "delete  from Reminder_Adherence where reminder_id= " + reminderId + " AND current_stage in (0,1) ;";
            cursor = writableDb.rawQuery(query, null);
            cursor.moveToFirst();
            cursor.close();
        } catch (Exception e) {
            Log.d(LOG_TAG, "26. " + e.getMessage(), e);
        } finally {
            if (cursor != null)
                cursor.close();
        }

    }

    /**
     * Soft delete: the reminder row stays with reminder_active -1. That value drops it from every
     * active-only query here and lets deleteStaleAdherence remove its untouched rows. Returns the
     * number of rows changed, 0 on failure.
     */
    public int deleteReminder(int reminderId) {
        String[] whereArgs = {String.valueOf(reminderId)};
        int rows = 0;
        ContentValues updatedValues = new ContentValues();
        updatedValues.put("reminder_active",
                -1);
        try {
            rows = writableDb.update("Reminders", updatedValues,
                    "_id" + " = ? ", whereArgs);
        } catch (Exception e) {
            Log.e(LOG_TAG, "Exception in deleteReminder "
                    + e.getMessage());
        }
        return rows;

    }

    /**
     * Returns the last_updated_date_time of the reminder's due alert awaiting an answer (stage 2,
     * status 0), parsed in the default zone. Returns null when there is no such row or parsing
     * fails. GROUP BY reminder_id folds all matches into one row, and for a bare column SQLite
     * takes the value from one of the matching rows without a defined choice.
     */
    public Date getLastUpdatedDate(Reminder reminder) {

        Cursor cursor = null;
        Date lastUpdatedDateTime = null;
        try {
            String query = "select last_updated_date_time from Reminder_Adherence where reminder_id = " + reminder.getReminderId() + " and current_stage = 2 and status = 0 group by reminder_id;";
            cursor = readableDb.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                do {

                    String lastUpdatedDateTimeString = cursor.getString(0);
                    SimpleDateFormat startTimeFormat = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US);
                    lastUpdatedDateTime = startTimeFormat.parse(lastUpdatedDateTimeString);

                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.d(LOG_TAG, "13. " + e.getMessage(), e);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return lastUpdatedDateTime;
    }

    /**
     * Lists the group's alerts at stages 1 to 3, ordered by scheduled epoch time, for every
     * reminder with that group_id, active or not. A failing row ends the loop through the outer
     * catch, and the list keeps the rows read before it.
     */
    public List getAlertsForGroup(long groupId) {

        List reminders = new ArrayList();
        Cursor cursor = null;

        try {
            String query = "select event_date_time,reminder_id,status,missed_reason from Reminder_Adherence where reminder_id in(select _id from Reminders where group_id = ?) and current_stage in (1,2,3) order by event_schedule_date_time";
            String[] selectionArgs = {String.valueOf(groupId)};
            cursor = readableDb.rawQuery(query, selectionArgs);
            cursor.moveToFirst();

            for (int count = 0; count < cursor.getCount(); count++) {

                Reminder reminder = new Reminder();
                Time alertTime = new Time();
                int status = cursor.getInt(cursor
                        .getColumnIndexOrThrow("status"));
                // The text is escaped before parsing; DateUtils.toAndroidTime stored it as
                // "yyyyMMddTHHmmssZ(...)", which Time.parse reads as UTC.
                String eventDateTime = StringEscapeUtils.escapeJava(cursor.getString(cursor
                        .getColumnIndexOrThrow("event_date_time")));
                long reminderId = cursor.getLong(cursor
                        .getColumnIndexOrThrow("reminder_id"));
                String reason = cursor.getString(cursor
                        .getColumnIndexOrThrow("missed_reason"));

                // After a failed parse, the failure is logged and the row is still added, with
                // alertTime as constructed.
                try {
                    alertTime.parse(eventDateTime);
                } catch (TimeFormatException e) {
                    Log.d(LOG_TAG, "4.Could not parse time as a string");
                } catch (NullPointerException e) {
                    Log.e(LOG_TAG,
                            "Exception in getAlertTimeStamp", e);
                }

                // Fields are filled from the row: lastTime from event_date_time, dayOffset from
                // status, caption from missed_reason. alarmMillis comes from a second query keyed
                // by the raw event_date_time, not the escaped copy, so it matches the stored text.
                // longForQuery throws when no row matches, which ends the loop.
                reminder.setReminderId(reminderId);
                reminder.setLastTime(alertTime);
                reminder.setDayOffset(status);
                reminder.setCaption(reason);
                // The alert row's _id, read by its reminder and time, is passed through the
                // alarmMillis field, as in getLatestAlert.
                reminder.setAlarmMillis(DatabaseUtils.longForQuery(readableDb, "select _id from Reminder_Adherence where reminder_id = ? and event_date_time = ?",
                        new String[]{String.valueOf(reminderId), cursor.getString(cursor.getColumnIndexOrThrow("event_date_time"))}));
                reminders.add(reminder);
                cursor.moveToNext();
            }
        } catch (Exception e) {
            Log.d(LOG_TAG, "Exception in getAlertTimeStamp : "
                    + e.getMessage(), e);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return reminders;
    }

    /**
     * Returns the alert's event_schedule_date_time as text, the epoch milliseconds written by
     * insertAdherenceRow. Returns null when the alert is missing or the query fails.
     */
    public String getScheduledEventTime(long alertId) {

        String scheduledTime = null;
        Cursor cursor = null;
        try {
            String query = "select event_schedule_date_time from Reminder_Adherence where _id = " + alertId + ";";
            cursor = readableDb.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                do {
                    scheduledTime = cursor.getString(0);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.d(LOG_TAG, "22. " + e.getMessage(), e);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return scheduledTime;
    }

    /**
     * Treats the reminder's id field as an adherence _id, not a reminder id. Returns -1 when no
     * row matches or group_id is null, because getString or parseLong then throws into the catch.
     */
    public long getGroupIdFromAlert(Reminder reminder) {
        long groupId;
        Cursor cursor = null;
        try {
            String query = "select group_id from REMINDER_ADHERENCE where _id=?";
            String[] selectionArgs = new String[]{String.valueOf(reminder.getReminderId())};
            cursor = readableDb.rawQuery(query, selectionArgs);
            cursor.moveToFirst();
            groupId = Long.parseLong(cursor.getString(0));
        } catch (Exception e) {
            Log.d(LOG_TAG, "Exception in getGroupIdFromAlert : " + e.getMessage(), e);
            return -1;
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return groupId;
    }

    /**
     * Returns the epoch milliseconds of the reminder's stage 1 row, the next upcoming alert set by
     * refreshAlertStages, or 0 when there is none. If several rows are at stage 1, the last one
     * read wins.
     */
    public long getUpcomingScheduleTime(Reminder reminder) {

        Cursor cursor = null;
        long time = 0;

        try {
            String query = "select event_schedule_date_time from Reminder_Adherence where reminder_id = " + reminder.getReminderId() + "  and current_stage = 1";
            cursor = readableDb.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                do {
                    time = Long.parseLong(cursor.getString(0));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.d(LOG_TAG, "11." + e.getMessage(), e);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return time;
    }

    /**
     * Relies on SQLite's rule that a bare column next to max() comes from the row holding that
     * maximum, so status is that of the reminder's latest stage 2 row. Returns -2 when the
     * reminder has no stage 2 row or the query fails.
     */
    public long getLastCompletedStatus(Reminder reminder) {

        Cursor cursor = null;
        int status = -2;

        try {
            String query = "select status, max(event_schedule_date_time) from Reminder_Adherence where reminder_id = " + reminder.getReminderId() + " and current_stage = 2 group by reminder_id;";
            cursor = readableDb.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                do {
                    status = Integer.parseInt(cursor.getString(0));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.d(LOG_TAG, "12. " + e.getMessage(), e);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return status;
    }

    /**
     * Picks the reminder's adherence row with the highest _id, the most recently inserted one,
     * which is not necessarily the latest scheduled time. Without any rows only the id is set. The
     * alert time comes from alert_time, the insertion moment, read back in GMT as it was written.
     */
    public Reminder getLatestAlert(long reminderId) {

        Cursor cursor = null;
        Reminder reminder = new Reminder();
        Time alertTime = new Time();

        try {
            String selection = "reminder_id" + " = ? ";

            String[] args = new String[]{String.valueOf(reminderId)};

            cursor = readableDb.query(
                    "Reminder_Adherence", null,
                    selection, args, null, null,
                    "_id" + " ASC");

            // On an empty cursor moveToLast just returns false; the getCount test below guards the
            // reads.
            cursor.moveToLast();

            if (cursor.getCount() > 0) {

                long id = cursor.getLong(cursor
                        .getColumnIndexOrThrow("reminder_id"));
                int status = cursor.getInt(cursor
                        .getColumnIndexOrThrow("status"));

                int alertId = cursor.getInt(cursor
                        .getColumnIndexOrThrow("_id"));

                String alertTimeString = cursor.getString(cursor
                        .getColumnIndexOrThrow("alert_time"));

                try {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US);
                    sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
                    Date date = sdf.parse(alertTimeString);
                    alertTime.set(date.getTime());
                } catch (ParseException e1) {
                    Log.d(LOG_TAG, "5.Could not parse time as a string");
                }

                reminder.setReminderId(id);
                reminder.setLastTime(alertTime);
                reminder.setDayOffset(status);
                // alarmMillis carries the alert _id here, the same use as in getAlertsForGroup.
                reminder.setAlarmMillis(alertId);
            } else {
                reminder.setReminderId(reminderId);
            }
        } catch (Exception e) {
            Log.d(LOG_TAG, "Exception in getLatestAlertForReminder : "
                    + e.getMessage(), e);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return reminder;
    }

    /**
     * Posts a notification for each due alert awaiting an answer that has not been notified, then
     * marks them all as notified in finally. The constant category column gives every notification
     * alertType 1. If one notification throws, the loop stops, but markNotifiedAlerts still marks
     * the remaining rows, so a later call does not post them. Alerts of the same reminder share
     * one notification id, so only the last one posted stays visible.
     */
    public synchronized void updateAlertsOnNotify() {
        Cursor cursor = null;

        try {
            String query = "select _id, reminder_id, event_schedule_date_time, '1' as category from Reminder_Adherence where current_stage = 2 and " +
                    " status = 0 and notification_status = -1; \n";

            cursor = readableDb.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                do {

                    showReminderNotification(Long.parseLong(cursor.getString(0)),
                            Long.parseLong(cursor.getString(1)), Long.parseLong(cursor.getString(3)));


                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.d(LOG_TAG, "18. " + e.getMessage(), e);
        } finally {
            if (cursor != null)
                cursor.close();
            markNotifiedAlerts();
        }
    }

    /**
     * Counts the group's answered rows (status 1, 2 or 3, stages 0 to 2) per status and returns
     * the share with status 2 as a whole percentage; rows of inactive reminders in the group are
     * included. Example: 6 rows at status 2, 1 at status 1 and 2 at status 3 give 6 / 9 * 100 =
     * 66.67, rounded to 67. No rows, or a failure, gives 0.
     */
    public synchronized int getAdherencePercentage(long groupId) {

        Cursor cursor = null;
        float taken = 0;
        float total = 0;
        float adherencePercentage = 0;

        try {

            // Both columns come back as text and are parsed. GROUP BY STATUS returns at most three
            // rows, one per status.
            String[] columns = new String[]{"STATUS", "count(*)"};

            String selection = "CURRENT_STAGE in (0,1,2) AND STATUS in (1,2,3) and REMINDER_ID in "
                    + " (select _ID from REMINDERS where group_id = " + String.valueOf(groupId) + ")";
            cursor = writableDb.query(
                    "Reminder_Adherence", columns,
                    selection, null, "STATUS", null, null);

            if (cursor.moveToFirst()) {
                do {
                    total = total + Integer.parseInt(cursor.getString(1));
                    if (cursor.getString(0).equalsIgnoreCase("2")) {
                        taken = taken + Integer.parseInt(cursor.getString(1));
                    }

                } while (cursor.moveToNext());

                if (total != 0) {
                    adherencePercentage = (taken / total) * 100;
                } else {
                    adherencePercentage = 0;
                }
            }
        } catch (Exception e) {
            Log.d(LOG_TAG, "20. " + e.getMessage(), e);
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return Math.round(adherencePercentage);
    }

    /**
     * Returns the reminder_id of an adherence row, or -2 when the row is missing or the query
     * fails; the value is parsed as an int, then widened.
     */
    public long getReminderIdForAlert(long alertId) {

        Cursor cursor = null;
        long reminderId = -2;

        try {
            String query = "select reminder_id from Reminder_Adherence where _id = " + alertId + ";";
            cursor = readableDb.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                do {
                    reminderId = Integer.parseInt(cursor.getString(0));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.d(LOG_TAG, "21. " + e.getMessage(), e);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return reminderId;
    }

    /**
     * The alert an alarm of the reminder fires for: its alert scheduled nearest to now. -1 when
     * the reminder has no alert.
     */
    public long getFiredAlertId(long reminderId) {
        Cursor cursor = null;
        long alertId = -1;
        try {
            // Distance from now in either direction decides, so a past alert 10 minutes ago wins
            // over a future one 30 minutes ahead. Unlike the other readers here, this method has
            // no catch: a database error reaches the caller after finally closes the cursor.
            cursor = readableDb.rawQuery("select _id from Reminder_Adherence where reminder_id = ? order by abs(event_schedule_date_time - ?) limit 1",
                    new String[]{String.valueOf(reminderId), String.valueOf(new Date().getTime())});
            if (cursor.moveToFirst()) {
                alertId = cursor.getLong(0);
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return alertId;
    }

    /**
     * Returns the number of active reminders in the group as the text of COUNT(*), so 3 comes back
     * as the string 3, or null if the query fails.
     */
    public String getActiveReminderCount(long groupId) {

        Cursor cursor = null;
        String count = null;

        try {
            String query = "SELECT COUNT(*) \n" +
                    "FROM Reminders where group_id= " + groupId + " AND reminder_active = 1;";
            cursor = readableDb.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                do {
                    count = cursor.getString(0);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.d(LOG_TAG, "23. " + e.getMessage(), e);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return count;
    }

    /**
     * Works like getActiveReminders but for one group, and also reads notes, part of day, spinner
     * position and custom frequency text. The group id stored in the timestamp field is the
     * argument, not the column.
     */
    public ArrayList getRemindersOfGroup(long groupId) {
        ArrayList arr_list = new ArrayList();
        Cursor cursor = null;

        try {
            String query = "select * from REMINDERS where group_id = " + String.valueOf(groupId) + " and reminder_active= 1 ORDER BY start_time";
            cursor = readableDb.rawQuery(query, null);
            cursor.moveToFirst();

            for (int count = 0; count < cursor.getCount(); count++) {
                Reminder reminder = new Reminder();
                Time parsedTime = new Time();

                String type = cursor.getString(cursor
                        .getColumnIndexOrThrow("type"));
                long id = cursor.getLong(cursor
                        .getColumnIndexOrThrow("_id"));
                String startTimeString = cursor.getString(cursor
                        .getColumnIndexOrThrow("start_time"));
                String repetition = cursor.getString(cursor
                        .getColumnIndexOrThrow("interval_amount"));
                String title = cursor.getString(cursor
                        .getColumnIndexOrThrow("reminder_name"));

                int list_type = cursor.getInt(cursor
                        .getColumnIndexOrThrow("reminder_set"));
                String subtitle = cursor.getString(cursor
                        .getColumnIndexOrThrow("reminder_notes"));
                String note = cursor.getString(cursor
                        .getColumnIndexOrThrow("reminder_details_part_of_day"));
                int display_order = cursor.getInt(cursor
                        .getColumnIndexOrThrow("reminder_detail_position_in_spinner"));
                String msg = cursor.getString(cursor
                        .getColumnIndexOrThrow("reminder_custom_frequency_string"));

                // startTime starts as null here, so a TimeFormatException before it is assigned
                // yields a Reminder with a null start time. A slicing or number error instead ends
                // the whole list through the outer catch.
                Time startTime = null;
                try {

                    String yearString = startTimeString.substring(0, 4);
                    String monthString = startTimeString.substring(4, 6);
                    String dayString = startTimeString.substring(6, 8);

                    String hourString = startTimeString.substring(9, 11);
                    String minString = startTimeString.substring(11, 13);
                    String secString = startTimeString.substring(13, 15);

                    int endIndex = startTimeString.indexOf("(");
                    String alarm_date_time_zone = startTimeString.substring(15, endIndex);

                    int year = Integer.parseInt(yearString);
                    int month = Integer.parseInt(monthString);
                    int day = Integer.parseInt(dayString);

                    int hour = Integer.parseInt(hourString);
                    int min = Integer.parseInt(minString);
                    int sec = Integer.parseInt(secString);

                    startTime = new Time(alarm_date_time_zone);
                    startTime.set(sec, min, hour, day, month - 1, year);
                    startTime.switchTimezone(Time.getCurrentTimezone());
                    parsedTime.parse(startTimeString);
                } catch (TimeFormatException e) {
                    Log.d(LOG_TAG, "6.Could not parse time as a string");
                }

                parsedTime.switchTimezone(Time.getCurrentTimezone());
                reminder.setReminderId(id);
                reminder.setTimestamp(groupId);
                reminder.setFrequency(Reminder.Frequency.fromLabel(repetition));
                reminder.setType(Reminder.ReminderType.fromLabel(type));
                reminder.setStartTime(startTime);
                reminder.setPriority(list_type);
                reminder.setTitle(title);
                reminder.setSubtitle(subtitle);
                reminder.setNote(note);
                reminder.setDisplayOrder(display_order);
                reminder.setMessage(msg);
                arr_list.add(reminder);
                cursor.moveToNext();
            }

        } catch (Exception e) {
            Log.d(LOG_TAG, "Exception in getRemindersOfAGroup : "
                    + e.getMessage(), e);
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return arr_list;
    }

    /**
     * Assigns stage 1 to each reminder's next upcoming row, first for rows that are not paused,
     * then for paused ones. Callers run it after inserting or restoring rows.
     */
    public synchronized void refreshAlertStages() {
        updateNextAlerts();
        updateNextPausedAlerts();
    }

    /**
     * For each reminder, finds the smallest event_date_time text among future rows outside stages
     * 2 and 3, and sets the matching rows to stage 1 with status -1 unless they are paused. Paused
     * rows count toward that minimum, so when the next row is paused nothing changes here and
     * updateNextPausedAlerts handles it. Rows already at stage 1 are not moved back to 0.
     */
    public synchronized void updateNextAlerts() {

        Cursor cursor = null;

        try {
            String query = "Update Reminder_Adherence set current_stage = 1, status = -1 " +
                    "where exists ( Select reminder_id, event_date_time from ( select reminder_id, min(event_date_time) as event_date_time from " +
                    "Reminder_Adherence  where event_schedule_date_time > " + new Date().getTime() +
                    " and current_stage NOT in(2, 3)  group by reminder_id) as a1  where a1.reminder_id = " +
                    "Reminder_Adherence.reminder_id and a1.event_date_time = Reminder_Adherence.event_date_time ) " +
                    "and current_stage NOT in (2, 3) and event_schedule_date_time > " + new Date().getTime()
                    + "  and status not in (4) ;";

            cursor = writableDb.rawQuery(query, null);
            cursor.moveToFirst();

        } catch (Exception e) {
            Log.d(LOG_TAG, "8. " + e.getMessage(), e);
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * Uses the same selection as updateNextAlerts but applies only to paused rows (status 4). They
     * get stage 1 and keep status 4, so resumeGroupAlerts can still restore them. This method is
     * not synchronized, but it runs under the lock when reached through refreshAlertStages.
     */
    public void updateNextPausedAlerts() {
        Cursor cursor = null;

        try {
            String query = "Update Reminder_Adherence set current_stage = 1 " +
                    "where exists ( Select reminder_id, event_date_time from ( select reminder_id, min(event_date_time) as event_date_time from " +
                    "Reminder_Adherence  where event_schedule_date_time > " + new Date().getTime() +
                    " and current_stage NOT in(2, 3)  group by reminder_id) as a1  where a1.reminder_id = " +
                    "Reminder_Adherence.reminder_id and a1.event_date_time = Reminder_Adherence.event_date_time ) " +
                    "and current_stage NOT in (2, 3) and event_schedule_date_time > " + new Date().getTime()
                    + "  and status in (4) ;";

            cursor = writableDb.rawQuery(query, null);
            cursor.moveToFirst();

        } catch (Exception e) {
            Log.d(LOG_TAG, "9." + e.getMessage(), e);
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * Creates a group row with an empty name and returns its row id, which is used as a reminder's
     * group_id. insertOrThrow throws on failure, and the catch turns that into 0.
     */
    public long insertReminderGroup() {
        long rowId = 0;

        ContentValues values = new ContentValues();
        values.put("group_name", "");

        try {

            rowId = writableDb.insertOrThrow("RemindersGroup", null, values);
        } catch (Exception e) {
            Log.e(LOG_TAG, "Error in insertGroupReminders "
                    + e.getMessage());
        }
        return rowId;

    }


    /**
     * Inserts a reminder as active (reminder_active 1) and returns the new row id, or -1 on
     * failure. A null type, frequency or start time throws inside the try and also gives -1.
     */
    public long insertReminder(Reminder reminder) {
        long retVal = 0;
        try {

            ContentValues values = new ContentValues();
            values.put("type", reminder.getType().getLabel());
            values.put("interval_amount", reminder.getFrequency().getLabel());
            // Stored as Time.toString text, which getActiveReminders and getRemindersOfGroup slice
            // at fixed positions and the other readers pass to Time.parse.
            values.put("start_time", reminder.getStartTime().toString());
            values.put("reminder_set", reminder.getPriority());
            values.put("reminder_active", 1);
            values.put("reminder_name", reminder.getTitle());
            values.put("reminder_notes", reminder.getSubtitle());
            // group_id comes from the timestamp field, the same field the readers fill with the
            // group id.
            values.put("group_id", reminder.getTimestamp());
            values.put("reminder_custom_frequency_string", reminder.getMessage());
            values.put("reminder_details_part_of_day", reminder.getNote());


            retVal = writableDb.insertOrThrow(
                    "Reminders", null, values);
        } catch (Exception ex) {
            retVal = -1;
            Log.d(LOG_TAG, "Exception in insertReminder : "
                    + ex.getMessage(), ex);
        }
        return retVal;
    }

}
