package com.selvilor.specialtyrx.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.selvilor.specialtyrx.R;
import com.selvilor.specialtyrx.TestSpecialtyRxApp;
import com.selvilor.specialtyrx.receivers.AlarmReceiver;
import com.selvilor.specialtyrx.ui.activities.homemodule.HomePageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import app.reminder.Reminder;
import app.reminders.ReminderDatabase2;
import stubserver.StubServer;

/** Home's "New Reminder" tile leads to a saved medication reminder with its alarm set. */
@RunWith(RobolectricTestRunner.class)
public class CreateReminderActivityTest {

    /** The server and this test's reminder database. */
    public static void prepare() {
        StubServer.start();
        TestSpecialtyRxApp.freshReminderDatabase();
    }

    public static Calendar tomorrow() {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 1);
        return day;
    }

    public static Intent next(Activity activity, Class<?> expected) {
        for (int i = 0; i < 100; i++) {
            Intent started = shadowOf(activity).getNextStartedActivity();
            if (started != null) {
                assertEquals(expected.getName(), started.getComponent().getClassName());
                return started;
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("no activity started, expected " + expected.getSimpleName());
    }

    /** The alarms set for AlarmReceiver (the app's own adherence alarms left aside). */
    public static List<ScheduledAlarm> reminderAlarms(Context context) {
        List<ScheduledAlarm> found = new ArrayList<>();
        for (ScheduledAlarm a : shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE))
                .getScheduledAlarms()) {
            Intent fired = shadowOf(a.operation).getSavedIntent();
            if (fired.getComponent() != null
                    && fired.getComponent().getClassName().equals(AlarmReceiver.class.getName())) {
                found.add(a);
            }
        }
        return found;
    }

    /** Fills in and saves the create screen as the type screen opens it: a 7:00 AM reminder (and other times) on the given day. */
    public static void saveMorningReminder(Intent fromTypeScreen, Calendar day, int... otherTimes) {
        CreateReminderActivity create = Robolectric.buildActivity(CreateReminderActivity.class, fromTypeScreen)
                .setup().get();
        create.dateSelected(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        create.findViewById(R.id.imageButton_morning).performClick();
        for (int time : otherTimes) create.findViewById(time).performClick();
        create.findViewById(R.id.saveButton).performClick();
        next(create, ManageRemindersActivity.class);
    }

    public static void saveMorningReminder(Calendar day) {
        prepare();
        saveMorningReminder(new Intent(androidx.test.core.app.ApplicationProvider.getApplicationContext(), CreateReminderActivity.class)
                .putExtra("reminder_type", "Take Medications"), day);
    }

    @Test
    public void newReminderTileSavesMedicationReminderAndSetsItsAlarm() {
        prepare();
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        home.findViewById(R.id.new_reminder).performClick();
        CreateReminderTypeActivity types = Robolectric.buildActivity(CreateReminderTypeActivity.class,
                next(home, CreateReminderTypeActivity.class)).setup().get();
        ListView list = types.findViewById(R.id.reminder_type_list);
        shadowOf(list).performItemClick(Reminder.ReminderType.labels().indexOf("Take Medications"));
        Calendar tomorrow = tomorrow();
        saveMorningReminder(next(types, CreateReminderActivity.class), tomorrow);

        List<Reminder> saved = ReminderDatabase2.getInstance().getActiveReminders();
        assertEquals(1, saved.size());
        assertEquals(Reminder.ReminderType.TAKE_MEDICATIONS, saved.get(0).getType());
        assertEquals(Reminder.Frequency.EVERY_DAY, saved.get(0).getFrequency());

        List<ScheduledAlarm> alarms = reminderAlarms(home);
        assertEquals(1, alarms.size());
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarms.get(0).getTriggerAtMs());
        assertEquals(tomorrow.get(Calendar.DAY_OF_YEAR), at.get(Calendar.DAY_OF_YEAR));
        assertEquals(7, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(AlarmManager.INTERVAL_DAY, alarms.get(0).getIntervalMs());
        assertEquals(saved.get(0).getReminderId(),
                shadowOf(alarms.get(0).operation).getSavedIntent().getLongExtra("reminder_id", -1));
    }

    @Test
    public void customEachDayBeforeTheStartDateFirstAlarmsAnIntervalLater() {
        prepare();
        Calendar start = Calendar.getInstance();
        start.add(Calendar.MONTH, 1);
        start.set(Calendar.DAY_OF_MONTH, 15);
        ActivityController<CreateReminderActivity> screen = Robolectric.buildActivity(CreateReminderActivity.class,
                new Intent().putExtra("reminder_type", "Take Medications")).setup();
        CreateReminderActivity create = screen.get();
        create.dateSelected(start.get(Calendar.YEAR), start.get(Calendar.MONTH), 15);
        create.findViewById(R.id.imageButton_morning).performClick();
        // the custom recurrence: every 2 months, each 5th and 20th
        CreateCustomReminderActivity custom = Robolectric.buildActivity(CreateCustomReminderActivity.class).setup().get();
        custom.frequencySpinner.setSelection(1);
        custom.dayList.setItemChecked(4, true);
        custom.dayList.setItemChecked(19, true);
        custom.findViewById(R.id.custom_done).performClick();
        screen.newIntent(shadowOf(custom).getNextStartedActivity());
        create.findViewById(R.id.saveButton).performClick();
        next(create, ManageRemindersActivity.class);

        // the 20th in the start month; the 5th, before the start date, two months later
        Calendar fifth = (Calendar) start.clone();
        fifth.add(Calendar.MONTH, 2);
        fifth.set(Calendar.DAY_OF_MONTH, 5);
        start.set(Calendar.DAY_OF_MONTH, 20);
        List<String> days = Arrays.asList(String.format("%tF", start), String.format("%tF", fifth));
        assertEquals(days, alarmDays(create));

        // the group opened for editing and saved unchanged keeps its days of the month and their alarms
        ReminderDetailActivity detail = ManageRemindersActivityTest.openDetailFromList();
        detail.findViewById(R.id.blue_button).performClick();
        CreateReminderActivity edit = Robolectric.buildActivity(CreateReminderActivity.class,
                next(detail, CreateReminderActivity.class)).setup().get();
        edit.findViewById(R.id.saveButton).performClick();
        next(edit, ManageRemindersActivity.class);
        List<String> daysOfMonth = new ArrayList<>();
        for (String day : alarmDays(edit)) daysOfMonth.add(day.substring(8));
        daysOfMonth.sort(null);
        assertEquals(Arrays.asList("05", "20"), daysOfMonth);
    }

    private static List<String> alarmDays(Context context) {
        List<String> days = new ArrayList<>();
        for (ScheduledAlarm alarm : reminderAlarms(context)) days.add(String.format("%tF", alarm.getTriggerAtMs()));
        days.sort(null);
        return days;
    }
}
