package com.selvilor.specialtyrx.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import com.selvilor.specialtyrx.SpecialtyRxApp;
import com.selvilor.specialtyrx.receivers.AlarmReceiverTest;
import com.selvilor.specialtyrx.ui.activities.CreateReminderActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import app.reminder.Reminder;
import app.reminders.ReminderDatabase2;

/** The adherence alarm SpecialtyRxApp sets starts UpdateAdherenceService, which extends running schedules. */
@RunWith(RobolectricTestRunner.class)
public class UpdateAdherenceServiceTest {
    private static final long DAY = 24 * 60 * 60 * 1000L;
    private final SpecialtyRxApp app = ApplicationProvider.getApplicationContext();

    private static long number(String sql, long reminderId) {
        Cursor c = ReminderDatabase2.getInstance().readableDb.rawQuery(sql, new String[]{String.valueOf(reminderId)});
        try {
            c.moveToFirst();
            return c.getLong(0);
        } finally {
            c.close();
        }
    }

    @Test
    public void adherenceAlarmExtendsGroupsWhoseAlertsRunOutButNotOneTimeReminders() throws Exception {
        CreateReminderActivityTest.prepare();
        // a group of two daily times whose 210 days of alerts end today, and a past one-time reminder
        long[] daily = AlarmReceiverTest.insertStartedDaysAgo(Reminder.Frequency.EVERY_DAY, 210, 1, 2);
        long once = AlarmReceiverTest.insertStartedDaysAgo(Reminder.Frequency.ONCE, 2, 1)[0];
        shadowOf(Looper.getMainLooper()).idle(); // the app's reminder loop closes the past alerts

        Intent service = null;
        for (ScheduledAlarm a : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            if (a.getIntervalMs() == 120000) {
                a.operation.send();
                service = shadowOf(app).getNextStartedService();
            }
        }
        assertEquals(UpdateAdherenceService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(UpdateAdherenceService.class, service).create().startCommand(0, 1);

        long now = System.currentTimeMillis();
        for (long id : daily) {
            assertTrue(number("select max(event_schedule_date_time) from Reminder_Adherence where reminder_id = ?", id)
                    > now + 200 * DAY);
            // each reminder keeps its own time of day
            assertEquals(1, number("select count(distinct substr(last_updated_date_time, 12)) from Reminder_Adherence"
                    + " where reminder_id = ?", id));
        }
        assertEquals(1, number("select count(*) from Reminder_Adherence where reminder_id = ?", once));
    }
}
