package com.selvilor.specialtyrx.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Looper;
import android.text.format.Time;

import androidx.test.core.app.ApplicationProvider;

import com.selvilor.specialtyrx.R;
import com.selvilor.specialtyrx.SpecialtyRxApp;
import com.selvilor.specialtyrx.ui.activities.CreateReminderActivity;
import com.selvilor.specialtyrx.ui.activities.CreateReminderActivityTest;
import com.selvilor.specialtyrx.ui.activities.homemodule.HomePageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import java.util.List;

import app.reminder.Reminder;
import app.reminders.ReminderDatabase2;

/** The alarms the app set reach AlarmReceiver as the system delivers them. */
@RunWith(RobolectricTestRunner.class)
public class AlarmReceiverTest {
    private static final long DAY = 24 * 60 * 60 * 1000L;
    private final SpecialtyRxApp app = ApplicationProvider.getApplicationContext();

    private Intent intentOf(ScheduledAlarm alarm) {
        return shadowOf(alarm.operation).getSavedIntent();
    }

    private Intent snoozeIntent() {
        for (ScheduledAlarm a : CreateReminderActivityTest.reminderAlarms(app)) {
            if (intentOf(a).hasCategory("reminder_snooze")) {
                return intentOf(a);
            }
        }
        return null;
    }

    private int deliver(PendingIntent operation, Intent intent) throws Exception {
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        notifications.cancelAll();
        if (operation != null) {
            operation.send();
        } else {
            app.sendBroadcast(intent);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(notifications).getAllNotifications().size();
    }

    @Test
    public void firedAlarmNotifiesAndSnoozesUntilTheLimitOrQueuesInASession() throws Exception {
        CreateReminderActivityTest.saveMorningReminder(CreateReminderActivityTest.tomorrow());
        PendingIntent alarm = CreateReminderActivityTest.reminderAlarms(app).get(0).operation;

        assertEquals(1, deliver(alarm, null));
        assertEquals(1, snoozeIntent().getIntExtra("reminder_count", 0));

        // the snooze that brings the count past 2 shows nothing and arms no further snooze
        assertEquals(0, deliver(null, new Intent(snoozeIntent()).putExtra("reminder_count", 3)));
        assertEquals(1, snoozeIntent().getIntExtra("reminder_count", 0));

        // with a session active the alert is queued for the open screens instead
        app.setSessionActive(true);
        int queued = app.getReminderCount();
        assertEquals(0, deliver(alarm, null));
        assertEquals(queued + 1, app.getReminderCount());
    }

    private static long number(String sql, String... args) {
        return DatabaseUtils.longForQuery(ReminderDatabase2.getInstance().readableDb, sql, args);
    }

    private static Intent tapTaken(HomePageActivity home) {
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.takenButton).performClick();
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void alertsTakenFromTheNotificationOrOnTheHomeMarkTheFiredAlertAndOpenItsReminder() throws Exception {
        CreateReminderActivityTest.prepare();
        // another reminder's alerts come first, so alert ids and reminder ids differ
        insertStartedDaysAgo(Reminder.Frequency.EVERY_DAY, 3, 1);
        CreateReminderActivityTest.saveMorningReminder(new Intent(app, CreateReminderActivity.class)
                .putExtra("reminder_type", "Take Medications"), CreateReminderActivityTest.tomorrow());
        ScheduledAlarm alarm = CreateReminderActivityTest.reminderAlarms(app).get(0);
        String id = String.valueOf(intentOf(alarm).getLongExtra("reminder_id", -1));
        long group = number("select group_id from Reminders where _id = ?", id);

        // opened from the notification
        assertEquals(1, deliver(alarm.operation, null));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent opened = shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent).getSavedIntent();
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class, opened).setup().get();
        assertEquals(group, tapTaken(home).getLongExtra("group_id", -1));

        // on the home with a session: the in-app alert
        SpecialtyRxApp.reminderQueue.clear();
        app.setSessionActive(true);
        assertEquals(0, deliver(alarm.operation, null));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(group, tapTaken(home).getLongExtra("group_id", -1));

        // the fired alert (the next one) is the only one marked taken
        assertEquals(2, number("select status from Reminder_Adherence where reminder_id = ? and current_stage = 1", id));
        assertEquals(1, number("select count(*) from Reminder_Adherence where status = 2"));
    }

    /** One group saved as the create screen saves it: a reminder a time of day (hours from now), started daysAgo. */
    public static long[] insertStartedDaysAgo(Reminder.Frequency frequency, int daysAgo, int... hoursAhead) {
        ReminderDatabase2 db = ReminderDatabase2.getInstance();
        long groupId = db.insertReminderGroup();
        long[] ids = new long[hoursAhead.length];
        for (int i = 0; i < ids.length; i++) {
            Time start = new Time();
            start.set(System.currentTimeMillis() - daysAgo * DAY + hoursAhead[i] * 60 * 60 * 1000L);
            Reminder reminder = new Reminder(Reminder.ReminderType.TAKE_MEDICATIONS, frequency, "", start, 1,
                    "Custom", "", "");
            reminder.setTimestamp(groupId);
            ids[i] = db.insertReminder(reminder);
        }
        db.createAdherenceForGroup(groupId);
        return ids;
    }

    @Test
    public void bootRearmsActiveRemindersAtTheirNextTimeAndDropsPastOneTimeOnes() throws Exception {
        CreateReminderActivityTest.prepare();
        long daily = insertStartedDaysAgo(Reminder.Frequency.EVERY_DAY, 3, 1)[0];
        insertStartedDaysAgo(Reminder.Frequency.ONCE, 2, 1);
        assertTrue(CreateReminderActivityTest.reminderAlarms(app).isEmpty());
        // Time.setToNow reads Robolectric's clock, which starts near the epoch: bring it to the real now
        ShadowSystemClock.advanceBy(Duration.ofMillis(System.currentTimeMillis() - ShadowSystem.currentTimeMillis()));

        deliver(null, new Intent(Intent.ACTION_BOOT_COMPLETED));

        List<ScheduledAlarm> alarms = CreateReminderActivityTest.reminderAlarms(app);
        assertEquals(1, alarms.size());
        assertEquals(daily, intentOf(alarms.get(0)).getLongExtra("reminder_id", -1));
        // at the reminder's time of day, an hour from now
        long inAnHour = System.currentTimeMillis() + 60 * 60 * 1000L;
        assertTrue(Math.abs(alarms.get(0).getTriggerAtMs() - inAnHour) < 60 * 1000L);
    }
}
