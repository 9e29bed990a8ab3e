package com.selvilor.specialtyrx.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.selvilor.specialtyrx.R;
import com.selvilor.specialtyrx.receivers.AlarmReceiverTest;
import com.selvilor.specialtyrx.view.ProgressWheel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

import app.reminder.Reminder;
import app.reminders.ReminderDatabase2;

/** The reminder list opens the group's detail: pause, resume, edit, delete, taken and missed. */
@RunWith(RobolectricTestRunner.class)
public class ManageRemindersActivityTest {

    static ReminderDetailActivity openDetailFromList() {
        ManageRemindersActivity manage = Robolectric.buildActivity(ManageRemindersActivity.class).setup().get();
        ListView list = manage.findViewById(R.id.manageRemindersList);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getAdapter().getCount());
        shadowOf(list).performItemClick(0);
        return Robolectric.buildActivity(ReminderDetailActivity.class,
                CreateReminderActivityTest.next(manage, ReminderDetailActivity.class)).setup().get();
    }

    @Test
    public void listedGroupIsPausedResumedEditedAndDeleted() {
        CreateReminderActivityTest.saveMorningReminder(CreateReminderActivityTest.tomorrow());
        ReminderDetailActivity detail = openDetailFromList();
        Button pause = detail.findViewById(R.id.pause_reminder_button);
        assertEquals(1, CreateReminderActivityTest.reminderAlarms(detail).size());

        pause.performClick();
        assertEquals(0, CreateReminderActivityTest.reminderAlarms(detail).size());
        assertEquals(detail.getString(R.string.unpause), pause.getText().toString());

        pause.performClick();
        assertEquals(1, CreateReminderActivityTest.reminderAlarms(detail).size());
        assertEquals(detail.getString(R.string.pause_reminder), pause.getText().toString());

        // edit: the saved changes replace the reminder, whose old alarm goes with it
        detail.findViewById(R.id.blue_button).performClick();
        CreateReminderActivity edit = Robolectric.buildActivity(CreateReminderActivity.class,
                CreateReminderActivityTest.next(detail, CreateReminderActivity.class)).setup().get();
        ((EditText) edit.findViewById(R.id.name_edittext)).setText("Evening pills");
        edit.findViewById(R.id.saveButton).performClick();
        CreateReminderActivityTest.next(edit, ManageRemindersActivity.class);
        List<Reminder> saved = ReminderDatabase2.getInstance().getActiveReminders();
        assertEquals(1, saved.size());
        assertEquals("Evening pills", saved.get(0).getTitle());
        assertEquals(1, CreateReminderActivityTest.reminderAlarms(detail).size());
        assertEquals(saved.get(0).getReminderId(), shadowOf(CreateReminderActivityTest.reminderAlarms(detail)
                .get(0).operation).getSavedIntent().getLongExtra("reminder_id", -1));

        detail.findViewById(R.id.delete_button).performClick();
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(detail.isFinishing());
        assertTrue(ReminderDatabase2.getInstance().getActiveReminders().isEmpty());
        assertEquals(0, CreateReminderActivityTest.reminderAlarms(detail).size());
    }

    @Test
    public void twoTimeGroupPausedLeavesNoAlarmAndResumedSetsOneEach() {
        CreateReminderActivityTest.prepare();
        CreateReminderActivityTest.saveMorningReminder(new Intent(RuntimeEnvironment.getApplication(), CreateReminderActivity.class)
                .putExtra("reminder_type", "Take Medications"), CreateReminderActivityTest.tomorrow(), R.id.imageButton_midday);
        ReminderDetailActivity detail = openDetailFromList();
        Button pause = detail.findViewById(R.id.pause_reminder_button);
        assertEquals(2, CreateReminderActivityTest.reminderAlarms(detail).size());

        pause.performClick();
        assertEquals(0, CreateReminderActivityTest.reminderAlarms(detail).size());

        pause.performClick();
        List<ScheduledAlarm> alarms = CreateReminderActivityTest.reminderAlarms(detail);
        assertEquals(2, alarms.size());
        for (ScheduledAlarm alarm : alarms) {
            // each set with an intent of its own, which carries its reminder's id alone
            Intent fired = shadowOf(alarm.operation).getSavedIntent();
            assertEquals(Collections.singleton(String.valueOf(fired.getLongExtra("reminder_id", -1))), fired.getCategories());
        }
    }

    /** Today's alert, the next one (stage 1), as the database holds it. */
    private static String todaysStatusAndReason() {
        Cursor c = ReminderDatabase2.getInstance().readableDb.rawQuery(
                "select status, missed_reason from Reminder_Adherence where current_stage = 1", null);
        try {
            c.moveToFirst();
            return c.getInt(0) + " " + c.getString(1);
        } finally {
            c.close();
        }
    }

    @Test
    public void detailRecordsTakenAndMissedWithTheReasonScreensChoice() {
        CreateReminderActivityTest.prepare();
        // started three days ago: the app's reminder loop closes the two earlier days as missed and
        // leaves yesterday's open; today's alert is next
        AlarmReceiverTest.insertStartedDaysAgo(Reminder.Frequency.EVERY_DAY, 3, 1);
        ReminderDetailActivity detail = openDetailFromList();
        RecyclerView history = detail.findViewById(R.id.recycler_view);
        ProgressWheel wheel = detail.findViewById(R.id.progressBar);
        assertEquals(4, history.getAdapter().getItemCount());
        assertEquals("0%", wheel.text);

        // the screen selects today's alert a second after it opens
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        detail.findViewById(R.id.taken_alert_button).performClick();
        assertEquals("2 ", todaysStatusAndReason());
        // the history shows what the wheel counts: the two missed days and today's taken one
        int missed = 0;
        for (Object alert : detail.reminders) {
            missed += ((Reminder) alert).getDayOffset() == 3 ? 1 : 0;
        }
        assertEquals(2, missed);
        assertEquals("33%", wheel.text);

        // "Mark as missed" asks the reason screen, whose choice is recorded with the alert
        detail.findViewById(R.id.reminder_status_mark).performClick();
        Intent ask = CreateReminderActivityTest.next(detail, ReminderMissedReasonActivity.class);
        ReminderMissedReasonActivity reasons = Robolectric.buildActivity(ReminderMissedReasonActivity.class, ask)
                .setup().get();
        reasons.findViewById(R.id.rbForgot).performClick();
        assertTrue(reasons.isFinishing());
        shadowOf(detail).receiveResult(ask, shadowOf(reasons).getResultCode(), shadowOf(reasons).getResultIntent());
        assertEquals("3 " + detail.getString(R.string.missed_reason_forgot), todaysStatusAndReason());
        assertEquals("0%", wheel.text);
    }
}
