package com.selvilor.specialtyrx.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.Button;
import android.widget.ListView;

import com.selvilor.specialtyrx.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import app.reminders.ReminderDatabase2;

/** J18: the reminder list opens the group's detail, which pauses, resumes and deletes it. */
@RunWith(RobolectricTestRunner.class)
public class ManageRemindersActivityTest {

    @Test
    public void listedGroupIsPausedResumedAndDeleted() {
        CreateReminderActivityTest.saveMorningReminder(CreateReminderActivityTest.tomorrow());
        ManageRemindersActivity manage = Robolectric.buildActivity(ManageRemindersActivity.class).setup().get();
        ListView list = manage.findViewById(R.id.manageRemindersList);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getAdapter().getCount());
        shadowOf(list).performItemClick(0);

        ReminderDetailActivity detail = Robolectric.buildActivity(ReminderDetailActivity.class,
                CreateReminderActivityTest.next(manage, ReminderDetailActivity.class)).setup().get();
        Button pause = detail.findViewById(R.id.pause_reminder_button);
        assertEquals(1, CreateReminderActivityTest.reminderAlarms(detail).size());

        pause.performClick();
        assertEquals(0, CreateReminderActivityTest.reminderAlarms(detail).size());
        assertEquals(detail.getString(R.string.unpause), pause.getText().toString());

        pause.performClick();
        assertEquals(1, CreateReminderActivityTest.reminderAlarms(detail).size());
        assertEquals(detail.getString(R.string.pause_reminder), pause.getText().toString());

        detail.findViewById(R.id.delete_button).performClick();
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(detail.isFinishing());
        assertTrue(ReminderDatabase2.getInstance().getActiveReminders().isEmpty());
        assertEquals(0, CreateReminderActivityTest.reminderAlarms(detail).size());
    }
}
