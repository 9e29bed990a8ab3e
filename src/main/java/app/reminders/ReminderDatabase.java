/*
 * Keeps reminders, their groups and their adherence events in a local SQLite database behind one
 * shared helper instance. A reminder row holds a start time and an interval label. Scheduling
 * turns each active reminder of a group into dated adherence rows over a 180-day window, then
 * marks each reminder's next future row as the current stage. On upgrade from a version below 5,
 * the old tables are copied aside and rebuilt, each reminder gets a new group, the reminders are
 * rescheduled, and old statuses are copied onto matching new rows. Most database steps catch and
 * log their own failures, so a caller sees no error and the step just stops early.
 */
package app.reminders;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.format.Time;
import android.util.Log;
import android.util.TimeFormatException;

import com.selvilor.specialtyrx.SpecialtyRxApp;

import app.support.DateUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class ReminderDatabase extends SQLiteOpenHelper {
    public static final String LOG_TAG = "f5.a";
    /**
     * Built when the class is first loaded, from the application instance, so that instance must
     * already exist. getInstance returns this same object every time.
     */
    public static final ReminderDatabase INSTANCE = new ReminderDatabase(SpecialtyRxApp.getInstance());

    public static ReminderDatabase getInstance() {
        return INSTANCE;
    }

    public ReminderDatabase(Context context) {
        // Version 5 is the schema this code builds. A stored database with a lower version is
        // passed to onUpgrade when it is opened.
        super(context, "CVS_SPECIALTY_RX_DATABASE", null, 5);
    }

    /**
     * Uses IF NOT EXISTS, so running it again, as onCreate and onUpgrade both can, leaves an
     * existing group table untouched.
     */
    public static final String CREATE_GROUP_TABLE_SQL = String.format("CREATE TABLE IF NOT EXISTS %s (" +
                    "%s INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "%s TEXT NOT NULL);",
            "RemindersGroup", "_id", "group_name");

    /**
     * Has no IF NOT EXISTS, so it throws if Reminders already exists, which is why onUpgrade drops
     * the table first. group_id is TEXT NOT NULL, so every row needs some value there before
     * assignGroupIds writes a real group key.
     */
    public static final String CREATE_REMINDERS_TABLE_SQL = String.format("CREATE TABLE %s (" +
                    "%s INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "%s TEXT NOT NULL, " +
                    "%s TEXT NOT NULL, " +
                    "%s TEXT NOT NULL, " +
                    "%s INTEGER, " +
                    "%s INTEGER, " +
                    "%s TEXT, " +
                    "%s INTEGER, " +
                    "%s TEXT NOT NULL, " +
                    "%s TEXT NOT NULL, " +
                    "%s INTEGER NOT NULL, " +
                    "%s TEXT, " +
                    "FOREIGN KEY(%s) REFERENCES  %s(%s));",
            "Reminders", "_id", "type", "interval_amount", "start_time", "reminder_set", "reminder_active", "reminder_details_part_of_day", "reminder_detail_position_in_spinner",
            "reminder_name", "reminder_notes", "group_id", "reminder_custom_frequency_string", "group_id",
            "RemindersGroup", "_id");

    /**
     * Also lacks IF NOT EXISTS, which is why both callers drop Reminder_Adherence before running
     * it. event_schedule_date_time holds epoch milliseconds, while event_date_time, alert_time and
     * last_updated_date_time are text.
     */
    public static final String CREATE_ADHERENCE_TABLE_SQL = String.format("CREATE TABLE %s (" +
                    "%s INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "%s INTEGER, " +
                    "%s INTEGER, " +
                    "%s INTEGER, " +
                    "%s TEXT NOT NULL, " +
                    "%s TEXT NOT NULL, " +
                    "%s TEXT NOT NULL, " +
                    "%s TEXT NOT NULL," +
                    "%s INTEGER NOT NULL," +
                    "%s INTEGER NOT NULL," +
                    "%s INTEGER NOT NULL," +
                    "%s TEXT);",
            "Reminder_Adherence", "_id", "reminder_id", "status", "prev_status", "alert_time",
            "event_date_time", "last_updated_date_time", "current_stage",
            "event_schedule_date_time", "notification_status", "group_id", "missed_reason");


    @Override
    public void onCreate(SQLiteDatabase db) {

        // Reminders is created before the group table it references, which SQLite accepts. A
        // failure is logged and swallowed, so any later statement is skipped and onCreate still
        // returns normally.
        try {
            db.execSQL(CREATE_REMINDERS_TABLE_SQL);
            db.execSQL("DROP TABLE IF EXISTS Reminder_Adherence");
            db.execSQL(CREATE_ADHERENCE_TABLE_SQL);
            db.execSQL(CREATE_GROUP_TABLE_SQL);
        } catch (Exception e) {
            Log.d(LOG_TAG, e.getMessage());
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The steps below only run when the old version is below 5, and their order matters.
        // Reminders is rebuilt before groups can be assigned. The old adherence rows are
        // snapshotted before the table is recreated. New rows are scheduled before old statuses
        // are copied onto them. Notification states are reset last. If any step throws, the rest
        // are skipped and the error is logged and rethrown, so the upgrade is rolled back.
        if (oldVersion < 5) {
            try {
                db.execSQL("DROP TABLE IF EXISTS temp_Reminders");
                // CREATE TABLE AS SELECT copies the rows and their values but none of the keys or
                // constraints.
                db.execSQL("CREATE TABLE IF NOT EXISTS temp_Reminders AS SELECT * FROM Reminders;");
                // The old _id values outlive the drop in temp_Reminders. The INSERT below copies
                // _id, so old reminder_id values in temp_Reminder_Adherence still line up.
                db.execSQL("DROP TABLE Reminders;");
                db.execSQL(CREATE_REMINDERS_TABLE_SQL);
                // Columns the old schema lacked get fixed values: reminder_set '1' and part of day
                // 'Custom'. The NOT NULL name and notes get empty strings, and so does group_id,
                // which assignGroupIds fills next.
                db.execSQL("INSERT INTO Reminders (_id,type,interval_amount,start_time,reminder_set,reminder_active,reminder_details_part_of_day,reminder_detail_position_in_spinner,reminder_name,reminder_notes,group_id,reminder_custom_frequency_string) SELECT _id,type,interval_amount,start_time,'1',reminder_active,'Custom','','','','','' from temp_Reminders");
                db.execSQL(CREATE_GROUP_TABLE_SQL);
                assignGroupIds(db);
                db.execSQL("DROP TABLE IF EXISTS temp_Reminder_Adherence");
                db.execSQL("CREATE TABLE IF NOT EXISTS temp_Reminder_Adherence AS SELECT * FROM Reminder_Adherence;");
                db.execSQL("DROP TABLE IF EXISTS Reminder_Adherence");
                db.execSQL(CREATE_ADHERENCE_TABLE_SQL);
                rescheduleGroups(db);
                restoreAdherenceStatus(db);
                resetNotificationStatus(db);

            } catch (Exception e) {
                Log.d(LOG_TAG, "Exception in onUpgrade : " + e.getMessage(), e);
                // Rethrowing makes SQLiteOpenHelper abandon the upgrade transaction, so the stored
                // version stays below 5 and the upgrade is tried again on the next open.
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Gives every reminder its own new group. All ids are collected into a list before any update
     * runs. _id is read as text and parsed. Any failure ends the loop, and every reminder not yet
     * reached keeps its empty group_id.
     */
    public final void assignGroupIds(SQLiteDatabase db) {
        ArrayList<Long> reminderIds = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("select _id from reminders;", null);
            if (cursor.moveToFirst()) {
                while (true) {
                    reminderIds.add(Long.parseLong(cursor.getString(0)));
                    if (!cursor.moveToNext()) {
                        break;
                    }
                }
            }

            if (reminderIds.size() > 0) {
                for (long reminderId : reminderIds) {
                    assignGroupId(db, reminderId);
                }
            }
        } catch (Exception e) {
            Log.d(LOG_TAG, e.getMessage(), e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    // Copies old statuses onto the regenerated rows whose date prefix and reminder id match
    public final void restoreAdherenceStatus(SQLiteDatabase db) {
        try {
            // The outer loop reads the snapshot taken before the adherence table was recreated.
            // The inner query is rerun for every outer row, so the cost is old rows times new
            // rows. Each cursor is closed once its loop finishes.
            final Cursor primaryCursor = db.rawQuery("select _id, reminder_id, status ,alert_time from temp_reminder_adherence;", null);
            if (primaryCursor.moveToFirst()) {
                do {
                    // Every old row is compared with every new row. A new row that matches several
                    // old rows ends with the status of the last one read, and a new row with no
                    // match keeps status -1.
                    final Cursor secondaryCursor = db.rawQuery("select _id, reminder_id ,event_date_time from reminder_adherence;", null);
                    if (secondaryCursor.moveToFirst()) {
                        do {
                            // Matches rows on their first nine characters. The new side reads
                            // event_date_time, which insertAdherenceRow stores after
                            // DateUtils.toAndroidTime as Time text ("20240515T080000Z..."), whose
                            // first nine characters are the whole date and its "T".
                            if (primaryCursor.getString(3).substring(0, 9).equalsIgnoreCase(secondaryCursor.getString(2).substring(0, 9)) &&
                                    primaryCursor.getString(1).equalsIgnoreCase(secondaryCursor.getString(1))) {
                                // The old status is parsed from text. A non-numeric status ends
                                // the whole restore, and so does a date value shorter than nine
                                // characters, since substring throws.
                                updateAdherenceStatus(db, Long.parseLong(secondaryCursor.getString(0)), Integer.parseInt(primaryCursor.getString(2)));
                            }
                        } while (secondaryCursor.moveToNext());
                    }
                    secondaryCursor.close();
                } while (primaryCursor.moveToNext());
            }
            primaryCursor.close();


        } catch (Exception e) {
            Log.d(LOG_TAG, e.getMessage(), e);
        }

    }

    /**
     * Runs the UPDATE through rawQuery, whose statement only executes once the cursor is moved,
     * hence the moveToFirst. Both values are numbers, so concatenating them needs no quoting.
     */
    public final void updateAdherenceStatus(SQLiteDatabase db, long id, int status) {
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("update reminder_adherence set status = " + status + " where _id = " + id + " ;", null);
            cursor.moveToFirst();

        } catch (Exception e) {
            Log.d(LOG_TAG, e.getMessage(), e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

    }

    /**
     * Reads the group_id of every reminder, not of distinct groups, so a shared group is scheduled
     * once per member. A repeat replaces rows rather than adding them, because
     * insertScheduledEvents first deletes each reminder's stage 0 and 1 rows. An empty or
     * non-numeric group_id throws in Long.parseLong during collection, so then no group is
     * scheduled at all.
     */
    public final void rescheduleGroups(SQLiteDatabase db) {
        ArrayList<Long> groupIds = new ArrayList<>();
        Cursor cursor = null;
        try {

            cursor = db.rawQuery("select group_id from reminders;", null);
            if (cursor.moveToFirst()) {
                while (true) {
                    groupIds.add(Long.parseLong(cursor.getString(0)));
                    if (!cursor.moveToNext()) {
                        break;
                    }
                }
            }

            if (groupIds.size() > 0) {
                for (long groupId : groupIds) {
                    scheduleGroupReminders(groupId, db);
                }
            }

        } catch (Exception e) {

            Log.d(LOG_TAG, e.getMessage(), e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }

        }

    }

    /**
     * Creates a fresh group on each call, so each reminder ends up in a group of its own. If the
     * group insert fails, insertDefaultGroup returns 0 and the reminder is stored with group_id 0.
     * An exception from the update is caught by assignGroupIds.
     */
    private void assignGroupId(SQLiteDatabase db, long reminderId) {
        long newGroupId = insertDefaultGroup(db);
        String[] whereArgs = {
                String.valueOf(reminderId)
        };
        ContentValues values = new ContentValues();

        values.put("group_id", newGroupId);

        db.update("Reminders", values, "_id = ? ", whereArgs);
    }

    /**
     * Sets every row whose notification_status is 1 to 4 back to -1, the value new rows start
     * with, and leaves other values alone. As in updateAdherenceStatus, moveToFirst is what makes
     * the UPDATE run.
     */
    public final void resetNotificationStatus(SQLiteDatabase db) {
        Cursor cursor = null;
        try {

            cursor = db.rawQuery("update reminder_adherence set notification_status = -1 where notification_status = 1 or " +
                    "notification_status = 2 or notification_status = 3 or notification_status = 4 ;", null);
            cursor.moveToFirst();

        } catch (Exception e) {

            Log.d(LOG_TAG, e.getMessage(), e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }

        }
    }

    /**
     * Returns the new row's id, or 0 when the insert throws. Every group gets the fixed name
     * "group".
     */
    public final long insertDefaultGroup(SQLiteDatabase db) {
        long id = 0l;
        try {
            ContentValues value = new ContentValues();
            value.put("group_name", "group");
            id = db.insertOrThrow("RemindersGroup", null, value);
        } catch (Exception e) {
            Log.d(LOG_TAG, e.getMessage());
        }
        return id;
    }

    /**
     * Stores one pending event: status, prev_status and notification_status start at -1,
     * alert_time is the current moment in GMT, and last_updated_date_time keeps the raw input.
     * event_date_time must match "yyyy:MM:dd HH:mm:ss". It is parsed in the device time zone into
     * epoch milliseconds for event_schedule_date_time.
     */
    public final void insertAdherenceRow(SQLiteDatabase db, int reminder_id, String event_date_time, int current_stage, long groupId) {
        try {
            SimpleDateFormat formatGMT = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US);
            formatGMT.setTimeZone(TimeZone.getTimeZone("GMT"));
            String ts = formatGMT.format(new Date()) + "";

            ContentValues contentValues = new ContentValues();
            contentValues.put("reminder_id", reminder_id);
            contentValues.put("status", -1);
            contentValues.put("prev_status", -1);
            contentValues.put("notification_status", -1);
            contentValues.put("event_date_time", DateUtils.toAndroidTime(event_date_time));

            contentValues.put("alert_time", ts);
            contentValues.put("last_updated_date_time", event_date_time);
            contentValues.put("current_stage", current_stage);
            contentValues.put("group_id", groupId);

            SimpleDateFormat format1 = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US);
            // Parsing happens before db.insert, so input that does not match the pattern throws
            // here and no row is written. The error is only logged.
            format1.parse(event_date_time);
            Date date = format1.parse(event_date_time);
            Log.w("EVENT DATE TIME format", format1.format(date) + "");
            contentValues.put("event_schedule_date_time", date.getTime());
            db.insert("Reminder_Adherence", null, contentValues);
        } catch (Exception e) {
            Log.e(LOG_TAG, "Exception in insertRowIntoTable", e);
        }
    }

    /**
     * Deletes this reminder's rows at stage 0 or 1 and keeps those at stage 2 or 3; 0000 and 0001
     * are plain integers to SQLite. It then writes one stage-0 row per occurrence from startDate
     * through endDate inclusive. Both dates use "yyyy:MM:dd", and selectedReminderTime is appended
     * after a space.
     */
    public void insertScheduledEvents(String startDate, String selectedInterval, String selectedCustomRepeatFrequency, String endDate, int reminderId, String selectedReminderTime, long groupId, SQLiteDatabase db) {
        try {
            db.delete("Reminder_Adherence", "reminder_id=" + reminderId + " AND(current_stage=0000 OR current_stage =0001) ", null);
            SimpleDateFormat format = new SimpleDateFormat("yyyy:MM:dd", Locale.US);
            Date d1 = null;
            Date d2 = null;
            d1 = format.parse(startDate);
            d2 = format.parse(endDate);
            Calendar c1 = Calendar.getInstance();
            c1.setTime(d1);

            Calendar c2 = Calendar.getInstance();
            c2.setTime(d2);

            // Each branch steps the calendar by a fixed amount and stops once it passes the end
            // date. Example: with start day D and end D+4, "Every other day" gives rows for D, D+2
            // and D+4, while "Every 3 days" gives D and D+3.
            if (selectedInterval.equalsIgnoreCase("Every day") || selectedInterval.equalsIgnoreCase("Daily")) {
                Date newDate = c1.getTime();

                while (c1.before(c2) || c1.equals(c2)) {
                    insertAdherenceRow(db, reminderId, DateUtils.formatDate(newDate, "yyyy:MM:dd") + " " + selectedReminderTime, 0, groupId);
                    c1.add(Calendar.DAY_OF_MONTH, 1);
                    newDate = c1.getTime();
                }
            } else if (selectedInterval.equalsIgnoreCase("Every other day")) {
                Date newDate = c1.getTime();
                while (c1.before(c2) || c1.equals(c2)) {

                    insertAdherenceRow(db, reminderId, DateUtils.formatDate(newDate, "yyyy:MM:dd") + " " + selectedReminderTime, 0, groupId);
                    c1.add(Calendar.DAY_OF_MONTH, 2);
                    newDate = c1.getTime();
                }
            } else if (selectedInterval.equalsIgnoreCase("Every 3 days")) {
                Date newDate = c1.getTime();
                while (c1.before(c2) || c1.equals(c2)) {
                    insertAdherenceRow(db, reminderId, DateUtils.formatDate(newDate, "yyyy:MM:dd") + " " + selectedReminderTime, 0, groupId);
                    c1.add(Calendar.DAY_OF_MONTH, 3);
                    newDate = c1.getTime();
                }
            } else if (selectedInterval.equalsIgnoreCase("Every 4 days")) {
                Date newDate = c1.getTime();
                while (c1.before(c2) || c1.equals(c2)) {
                    insertAdherenceRow(db, reminderId, DateUtils.formatDate(newDate, "yyyy:MM:dd") + " " + selectedReminderTime, 0, groupId);
                    c1.add(Calendar.DAY_OF_MONTH, 4);
                    newDate = c1.getTime();
                }
            } else if (selectedInterval.equalsIgnoreCase("Every 5 days")) {
                Date newDate = c1.getTime();
                while (c1.before(c2) || c1.equals(c2)) {
                    insertAdherenceRow(db, reminderId, DateUtils.formatDate(newDate, "yyyy:MM:dd") + " " + selectedReminderTime, 0, groupId);
                    c1.add(Calendar.DAY_OF_MONTH, 5);
                    newDate = c1.getTime();
                }
            } else if (selectedInterval.equalsIgnoreCase("Every 6 days")) {
                Date newDate = c1.getTime();
                while (c1.before(c2) || c1.equals(c2)) {
                    insertAdherenceRow(db, reminderId, DateUtils.formatDate(newDate, "yyyy:MM:dd") + " " + selectedReminderTime, 0, groupId);
                    c1.add(Calendar.DAY_OF_MONTH, 6);
                    newDate = c1.getTime();
                }
            } else if (selectedInterval.equalsIgnoreCase("Every week") || selectedInterval.equalsIgnoreCase("Once a week")) {
                Date newDate = c1.getTime();
                while (c1.before(c2) || c1.equals(c2)) {
                    insertAdherenceRow(db, reminderId, DateUtils.formatDate(newDate, "yyyy:MM:dd") + " " + selectedReminderTime, 0, groupId);
                    c1.add(Calendar.DAY_OF_MONTH, 7);
                    newDate = c1.getTime();
                }
            } else if (selectedInterval.equalsIgnoreCase("Every other week")) {
                Date newDate = c1.getTime();
                while (c1.before(c2) || c1.equals(c2)) {
                    insertAdherenceRow(db, reminderId, DateUtils.formatDate(newDate, "yyyy:MM:dd") + " " + selectedReminderTime, 0, groupId);
                    c1.add(Calendar.DAY_OF_MONTH, 14);
                    newDate = c1.getTime();
                }
            } else if (selectedInterval.equalsIgnoreCase("Every month") || selectedInterval.equalsIgnoreCase("Once a month") && selectedCustomRepeatFrequency.trim().length() == 0) {
                Date newDate = c1.getTime();
                while (c1.before(c2) || c1.equals(c2)) {
                    insertAdherenceRow(db, reminderId, DateUtils.formatDate(newDate, "yyyy:MM:dd") + " " + selectedReminderTime, 0, groupId);
                    c1.add(Calendar.MONTH, 1);
                    newDate = c1.getTime();
                }
            } else if (selectedInterval.equalsIgnoreCase("One time only")) {
                Date newDate = c1.getTime();
                insertAdherenceRow(db, reminderId, DateUtils.formatDate(newDate, "yyyy:MM:dd") + " " + selectedReminderTime, 0, groupId);
            }

        } catch (Exception e) {
            Log.e(LOG_TAG, "Exception in logReminder", e);
        }
    }


    /**
     * For each active reminder in the group, reads start_time as Android Time text and converts it
     * to the device time zone. It then schedules events from that date up to
     * DateUtils.addDaysToDate(start, 180). Any exception, such as a missing column, ends the loop
     * and skips updateReminderStages.
     */
    public void scheduleGroupReminders(long groupId, SQLiteDatabase db) {
        Time t = null;
        try {
            Cursor groupReminders = db.rawQuery("select _id,start_time,interval_amount,reminder_custom_frequency_string from Reminders where group_id = ? and reminder_active = 1", new String[]{String.valueOf(groupId)});
            groupReminders.moveToFirst();
            for (int i = 0; i < groupReminders.getCount(); i++) {
                t = new android.text.format.Time();
                int reminderId = groupReminders.getInt(groupReminders.getColumnIndexOrThrow("_id"));
                String startDate = groupReminders.getString(groupReminders.getColumnIndexOrThrow("start_time"));
                String intervalAmount = groupReminders.getString(groupReminders.getColumnIndexOrThrow("interval_amount"));
                String customFrequency = groupReminders.getString(groupReminders.getColumnIndexOrThrow("reminder_custom_frequency_string"));
                // A start_time that fails to parse is only logged. The Time keeps the values it
                // was built with, and the reminder is still scheduled from them.
                try {
                    t.parse(startDate);
                } catch (TimeFormatException e) {
                    Log.d(LOG_TAG, "Could not parse time as a string");
                }
                t.switchTimezone(Time.getCurrentTimezone());

                String startDateFormatted = t.format("%Y:%m:%d");
                String reminderTimeFormatted = t.format("%H:%M:%S");
                String endDateFormatted = DateUtils.addDaysToDate(startDateFormatted, 180);
                insertScheduledEvents(startDateFormatted, intervalAmount, customFrequency, endDateFormatted, reminderId, reminderTimeFormatted, groupId, db);

                groupReminders.moveToNext();
            }
            updateReminderStages(db);

        } catch (Exception e) {
            Log.d(LOG_TAG, e.getMessage());
        }
    }

    /**
     * Runs the pending pass before the missed pass. Both pick the same row per reminder: the
     * earliest future event_date_time not at stage 2 or 3. A row with status 4 only gets stage 1,
     * and a row with any other status also gets status -1. The lock is on this helper, which
     * INSTANCE shares.
     */
    public synchronized void updateReminderStages(SQLiteDatabase db) {
        markUpcomingEventsPending(db);
        markNextMissedEvents(db);

    }

    /**
     * The earliest row is found by min over the event_date_time text and matched back by
     * reminder_id and that exact text. "Now" is taken in epoch milliseconds while the SQL string
     * is built.
     */
    public void markNextMissedEvents(SQLiteDatabase db) {
        Cursor cursor = null;
        try {

            cursor = db.rawQuery("Update Reminder_Adherence set current_stage = 1 where exists " +
                    "( Select reminder_id, event_date_time from " +
                    "( select reminder_id, min(event_date_time) as event_date_time from Reminder_Adherence " +
                    " where event_schedule_date_time > " + new Date().getTime() + " and current_stage NOT in(2, 3)  group by reminder_id) " +
                    "as a1 " +
                    " where a1.reminder_id = Reminder_Adherence.reminder_id and a1.event_date_time = Reminder_Adherence.event_date_time ) " +
                    "and current_stage NOT in (2, 3) and event_schedule_date_time > " + new Date().getTime() + "  and status in (4) ;", null);
            cursor.moveToFirst();

        } catch (Exception e) {

            Log.d(LOG_TAG, e.getMessage(), e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }

        }
    }

    /**
     * Uses the same row selection as markNextMissedEvents but acts on rows whose status is not 4,
     * setting stage 1 and also resetting status to -1. Rows at stage 2 or 3 and events not later
     * than now are left alone.
     */
    public synchronized void markUpcomingEventsPending(SQLiteDatabase db) {
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("Update Reminder_Adherence set current_stage = 1, status = -1 where exists " +
                    "( Select reminder_id, event_date_time from " +
                    "( select reminder_id, min(event_date_time) as event_date_time from Reminder_Adherence " +
                    " where event_schedule_date_time > " + new Date().getTime() + " and current_stage NOT in(2, 3)  group by reminder_id) " +
                    "as a1 " +
                    " where a1.reminder_id = Reminder_Adherence.reminder_id and a1.event_date_time = Reminder_Adherence.event_date_time ) " +
                    "and current_stage NOT in (2, 3) and event_schedule_date_time > " + new Date().getTime() + "  and status not in (4) ;", null);
            cursor.moveToFirst();

        } catch (Exception e) {

            Log.d(LOG_TAG, e.getMessage(), e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }

        }


    }
}
