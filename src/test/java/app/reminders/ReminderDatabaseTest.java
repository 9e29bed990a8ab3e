package app.reminders;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.format.Time;

import androidx.test.core.app.ApplicationProvider;

import com.selvilor.specialtyrx.TestSpecialtyRxApp;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

import org.joda.time.LocalDate;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.reminder.Reminder;

/** The reminder schema and its adherence schedule, on a real SQLite database. */
@RunWith(RobolectricTestRunner.class)
public class ReminderDatabaseTest {
    private ReminderDatabase helper;
    private SQLiteDatabase db;

    @Before
    public void openDatabase() {
        helper = new ReminderDatabase(ApplicationProvider.getApplicationContext());
        db = helper.getWritableDatabase();
    }

    @After
    public void closeDatabase() {
        helper.close();
    }

    private long insertReminder(long groupId, String frequency, Time start) {
        ContentValues values = new ContentValues();
        values.put("type", "Take Medications");
        values.put("interval_amount", frequency);
        values.put("start_time", start.toString());
        values.put("reminder_set", 1);
        values.put("reminder_active", 1);
        values.put("reminder_name", "");
        values.put("reminder_notes", "");
        values.put("group_id", groupId);
        values.put("reminder_custom_frequency_string", "");
        return db.insertOrThrow("Reminders", null, values);
    }

    private int count(String sql, String... args) {
        Cursor cursor = db.rawQuery(sql, args);
        try {
            cursor.moveToFirst();
            return cursor.getInt(0);
        } finally {
            cursor.close();
        }
    }

    @Test
    public void dailyGroupGetsSixMonthsOfAlertsWithTheNextOnePending() {
        long groupId = helper.insertDefaultGroup(db);
        // stored as CreateReminderActivity stores it: a Time switched to "Z", two days ago
        Time start = new Time();
        start.set(System.currentTimeMillis() - 2 * 24 * 60 * 60 * 1000L);
        start.switchTimezone("Z");
        long reminderId = insertReminder(groupId, "Every day", start);

        helper.scheduleGroupReminders(groupId, db);

        String id = String.valueOf(reminderId);
        // 180 days after the start date, both ends included
        assertEquals(181, count("select count(*) from Reminder_Adherence where reminder_id = ?", id));
        assertEquals(1, count("select count(*) from Reminder_Adherence where reminder_id = ? and current_stage = 1", id));
        // the pending alert is the first one still ahead
        assertEquals(1, count("select count(*) from Reminder_Adherence where reminder_id = ? and current_stage = 1"
                + " and event_schedule_date_time = (select min(event_schedule_date_time) from Reminder_Adherence"
                + " where reminder_id = ? and event_schedule_date_time > ?)", id, id,
                String.valueOf(System.currentTimeMillis())));
    }

    @Test
    public void sixMonthsFromAJuneStartKeepTheirLastDayAcrossTheAutumnClockChange() {
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            long groupId = helper.insertDefaultGroup(db);
            Time start = new Time();
            start.set(0, 0, 8, 1, 5, 2025); // 1 June 2025, 08:00 in New York
            start.switchTimezone("Z");
            long reminderId = insertReminder(groupId, "Every day", start);

            helper.scheduleGroupReminders(groupId, db);

            // 1 June to 28 November 2025, both ends included, with the clocks going back on 2 November
            assertEquals(181, count("select count(*) from Reminder_Adherence where reminder_id = ?", String.valueOf(reminderId)));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void storedEventTimeParsesBackToTheScheduledInstant() {
        helper.insertAdherenceRow(db, 7, "2024:05:10 08:30:00", 0, 1);

        Cursor cursor = db.rawQuery("select event_date_time, event_schedule_date_time from Reminder_Adherence", null);
        cursor.moveToFirst();
        Time eventTime = new Time();
        eventTime.parse(cursor.getString(0));
        long scheduled = cursor.getLong(1);
        cursor.close();

        assertEquals(scheduled, eventTime.toMillis(false));
    }

    @Test
    public void monthlyRuleOnTheFirstSundayFallsOnEachMonthsFirstSunday() {
        TestSpecialtyRxApp.freshReminderDatabase();
        ReminderDatabase2 schedule = ReminderDatabase2.getInstance();
        // June 2026 starts on a Monday
        schedule.scheduleAdherence("2026:06:01", "Every month", "on_the First SUNDAY", "2026:11:30", 1, "08:00:00", 1);

        List<String> days = new ArrayList<>();
        Cursor cursor = schedule.writableDb.rawQuery("select last_updated_date_time from Reminder_Adherence order by 1", null);
        while (cursor.moveToNext()) days.add(cursor.getString(0).substring(0, 10));
        cursor.close();
        assertEquals(Arrays.asList("2026:06:07", "2026:07:05", "2026:08:02", "2026:09:06", "2026:10:04", "2026:11:01"), days);
        // the "Last" ordinal (6): June 2026's last Friday
        assertEquals(new LocalDate(2026, 6, 26), ReminderDatabase2.resolveWeekdayDate("FRIDAY", 6, 2026, 6));
    }

    @Test
    public void aReminderWithItsStartTimeSerializesAndReadsBack() throws Exception {
        Time start = new Time("America/New_York");
        start.set(0, 30, 8, 10, 4, 2024);
        Reminder reminder = new Reminder(Reminder.ReminderType.TAKE_MEDICATIONS, Reminder.Frequency.ONCE, "Take it", start, 1, "", "Enbrel", "");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(reminder);
        }
        Reminder back = (Reminder) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertEquals(start.toMillis(false), back.getStartTime().toMillis(false));
        assertEquals("America/New_York", back.getStartTime().timezone);
    }
}
