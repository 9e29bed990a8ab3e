/*
 * Drives reminder alarms. On a boot broadcast it walks the active reminders and re-arms an alarm
 * for each one whose next start time lies ahead. On any other broadcast it rebuilds the reminder
 * from the intent extras and its saved record. It then arms a snooze fifteen minutes later, and
 * either hands the reminder to the running session or posts a notification. The
 * notificationManager field is only filled in onReceive, so showNotification depends on onReceive
 * having run first on the same instance.
 */
package com.selvilor.specialtyrx.receivers;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.format.Time;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.selvilor.specialtyrx.R;
import com.selvilor.specialtyrx.SpecialtyRxApp;
import com.selvilor.specialtyrx.ui.activities.homemodule.HomePageActivity;

import app.reminders.ReminderDatabase2;

import app.reminder.Reminder;

import java.util.Calendar;

public class AlarmReceiver extends BroadcastReceiver {

    public static final String TAG = AlarmReceiver.class.getName();
    /**
     * Set in onReceive just before it is used; it stays null until a non-boot broadcast has been
     * received.
     */
    public NotificationManager notificationManager;

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, " This Alarm triggered" );
        // A boot broadcast carries no reminder extras, so it only re-arms alarms; every other
        // action is handled as a fired reminder alarm.
        if (intent != null && intent.getAction() != null && intent.
                getAction().equals(Intent.ACTION_BOOT_COMPLETED)){
            resetAlarms(context);
        } else {
            notificationManager = (NotificationManager) context.getSystemService
                    (Context.NOTIFICATION_SERVICE);
            // Alarms armed by resetAlarms carry no reminder_count, so they read as 0; the snoozes
            // they lead to carry 1, 2 and 3 in turn.
            int count = intent.getIntExtra("reminder_count", 0);
            long id = intent.getLongExtra( "reminder_id", -1);
            String type = intent.getStringExtra( "reminder_type");
            long initialTime = intent.getLongExtra("ALERT_TYPE", -1);
            Reminder.Frequency f = Reminder.Frequency.fromLabel(
                    intent.getStringExtra("reminder_frequency"));
            // Without a frequency the reminder cannot be rebuilt, so the broadcast is dropped with
            // no snooze and no alert.
            if(f == null){
                return;
            }
            String name = intent.getStringExtra("reminder_name");
            String hrsMins = intent.getStringExtra("reminder_time");
            Reminder r = new Reminder(Reminder.ReminderType.fromLabel(type), f, id, hrsMins, initialTime, name);
            // The alarm carries only id, type and frequency: the time of day and title come from
            // the saved reminder, the alarm millis (the snooze tag ReminderUtils.snooze cancels)
            // from its latest alert, and the alert that fires now is today's (day offset 0).
            Reminder saved = ReminderDatabase2.getInstance().getReminderData(id);
            r.setStartTime(saved.getStartTime());
            r.setLastTime(saved.getStartTime());
            r.setTitle(saved.getTitle());
            r.setAlarmMillis(ReminderDatabase2.getInstance().getLatestAlert(id).getAlarmMillis());
            r.setDayOffset(0);
            Log.d(TAG, "COUNT: " + count);
            // Worked count: the first alert (0) arms snooze 1, which arms 2, which arms 3. The
            // broadcast carrying 3 returns here, so at most three alerts appear for one alarm.
            if(count > 2){
                return;
            }
            // The snooze is armed before handleAlert because handleAlert may replace the reminder
            // id with the fired alert's id, and the snooze must keep the reminder's own id.
            scheduleSnooze(context, r, count + 1);
            handleAlert(context, r);
        }
    }



    /**
     * Runs after boot, when armed alarms are gone. For each active reminder it steps forward from
     * the saved start time by the frequency until the time is not before now, then arms an alarm
     * at that time.
     */
    public final void resetAlarms(Context context){
        Reminder r;
        Time next;
        Time current = new Time();
        for(Reminder _r : ReminderDatabase2.getInstance().getActiveReminders()){
            r = _r;
            // The count starts from the reminder's start time (its time of day); the latest
            // adherence row's alert_time is only the moment that row was written.
            Time tmp = null;
            long latestTime = r.getStartTime().toMillis(true);
            boolean inFuture;
            inFuture = false;
            // Step through past alert times until one lies in the future; only then is the alarm rescheduled
            current.setToNow();
            // Worked example: a daily reminder started at 08:00 yesterday, and it is now 10:00
            // today. Pass one keeps 08:00 yesterday, because the first pass never adds. Pass two
            // reaches 08:00 today, which is still past. Pass three reaches 08:00 tomorrow, which
            // ends the loop with inFuture set.
            while(true){
                if(latestTime >= current.toMillis(true)){
                    inFuture = true;
                    break;
                }
                if(tmp == null){
                    tmp = new Time();
                    tmp.set(latestTime);
                } else {
                    Reminder.Frequency f = r.getFrequency();
                    // A one-time reminder whose time has passed leaves the loop with inFuture
                    // false, so nothing is armed for it.
                    if(f == Reminder.Frequency.ONCE){
                        Log.d(TAG, "One time reminder");
                        break;
                    }
                    latestTime += f.getMillis();

                }
                if(latestTime < current.toMillis(true)){
                    tmp = new Time();
                    tmp.set(latestTime);
                    tmp.switchTimezone("Z");
                    Log.d(TAG, "Saving alert");
                    if(r.getFrequency() == Reminder.Frequency.ONCE){
                        break;
                    }
                }
            }
            next = new Time();
            next.set(latestTime);
            Intent i = new Intent(context, AlarmReceiver.class);
            // The category holds the reminder id, so under intent matching each reminder's intent
            // compares unequal to every other reminder's intent.
            i.addCategory(String.valueOf(r.getReminderId()));
            // Only frequency, id and type are sent; onReceive reads the time and title from the
            // database.
            i.putExtra( "reminder_frequency", r.getFrequency().getLabel());
            i.putExtra("reminder_id", r.getReminderId());
            i.putExtra( "reminder_type", r.getType().getLabel());
            Log.d(TAG, "Alarm reset at time " + next);
            if(inFuture){
                SpecialtyRxApp.getInstance().scheduleReminder(i, next);
            }
        }
    }

    /**
     * Only alerts with day offset 0 surface, and onReceive always sets that offset. With a session
     * running, the reminder goes to the app for an in-app alert; otherwise a system notification
     * is posted.
     */
    public final void handleAlert(Context context, Reminder r){
        if(SpecialtyRxApp.getInstance().isSessionActive()){
            if (r.getDayOffset()==0) {
                Log.i(TAG, "Reminder alert caught while app resumed: " +
                        r.toString());
                // The in-app alert marks the alert that fired and finds its group by its id.
                r.setReminderId(ReminderDatabase2.getInstance().getFiredAlertId(r.getReminderId()));
                SpecialtyRxApp.getInstance().addReminder(r);
            }
        } else {
            Log.i(TAG, "Reminder alert caught while app paused: " +
                    r.toString());
            if (r.getDayOffset()==0){
                showNotification(context, r);
            }
        }
    }

    /**
     * Posts one notification per reminder. The notification id is the Long hash of the reminder
     * id, so a new alert for the same reminder replaces the earlier one. Tapping the notification
     * opens HomePageActivity with the reminder's details.
     */
    public final void showNotification(Context context, Reminder r) {
        Time time = r.getStartTime();
        time.switchTimezone(Time.getCurrentTimezone());
        // Gives a 12-hour time with an AM or PM marker, such as 8:05 PM, which is used in the
        // subtext, the content text and the reminder_time extra.
        String hrsMins = time.format("%l:%M %p");
        int pendingIntentFlags;
        // From Android 12 a PendingIntent must state its mutability. Before that, a matching
        // PendingIntent is cancelled and recreated instead of having its extras updated.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
            pendingIntentFlags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        } else {
            pendingIntentFlags = PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        }
        // The channel is created before the builder refers to it by id.
        ReminderDatabase2.getInstance().createNotificationChannel2();
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context,
                context.getString(R.string.reminder_channel_id))
                .setPriority(1)
                .setSubText(r.getType().getLabel() + " @ " + hrsMins)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(context.getString(R.string.cvs_caremark))
                .setContentText(r.getType().getLabel() + " @ " + hrsMins)
                .setAutoCancel(true);
        Intent intent = new Intent(context, HomePageActivity.class);
        intent.putExtra("reminder_time", hrsMins);
        intent.putExtra("reminder_frequency", r.getFrequency().getLabel());
        intent.putExtra("reminder_id", r.getReminderId());
        intent.putExtra("reminder_type", r.getType().getLabel());
        // alert_id is looked up here from the reminder id, separately from the in-app path in
        // handleAlert.
        intent.putExtra("alert_id", ReminderDatabase2.getInstance().getFiredAlertId(r.getReminderId()));
        // NEW_TASK is needed to start an activity from a receiver's context; CLEAR_TASK drops any
        // existing task so the home page starts fresh.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // The request code is the reminder id cast to int, so each reminder keeps its own
        // PendingIntent.
        mBuilder.setContentIntent(PendingIntent.getActivity(context, (int) r.getReminderId(),
                intent, pendingIntentFlags));
        // Builds the notification and issues it.
        notificationManager.notify(Long.valueOf(r.getReminderId()).hashCode(), mBuilder.build());

    }

    /**
     * Arms an exact wake-up alarm 15 × 60 × 1000 = 900,000 ms from now. The intent carries the
     * snooze category plus the alarm millis as a second category, and its request code is the Long
     * hash of the reminder id. A later snooze for the same reminder and alarm therefore matches
     * this one and replaces it.
     */
    public static void scheduleSnooze(Context context, Reminder r, int nextCount){
        Time t = new Time();
        Calendar now = Calendar.getInstance();
        long snoozeTime = now.getTimeInMillis() + 15 * 60 * 1000;
        t.set(snoozeTime);
        Intent i = new Intent(context, AlarmReceiver.class);
        i.putExtra("reminder_snooze", true);
        i.addCategory("reminder_snooze");
        i.addCategory(String.valueOf(r.getAlarmMillis()));
        i.putExtra( "reminder_frequency", r.getFrequency().getLabel());
        i.putExtra("reminder_id", r.getReminderId());
        i.putExtra( "reminder_type", r.getType().getLabel());
        i.putExtra("reminder_count", nextCount);

        PendingIntent pendingSnoozeIntent;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
            // UPDATE_CURRENT puts the new reminder_count into a snooze intent that matches an
            // earlier one; without it the first count would come back each time.
            pendingSnoozeIntent = PendingIntent.getBroadcast(context,
                    Long.valueOf(r.getReminderId()).hashCode(), i,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingSnoozeIntent = PendingIntent.getBroadcast(context,
                    Long.valueOf(r.getReminderId()).hashCode(), i,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }

        AlarmManager alarmMgr;
        alarmMgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);

        // No snooze is armed for any day offset other than 0.
        if (r.getDayOffset() == 0) {
            alarmMgr.setExact(AlarmManager.RTC_WAKEUP, t.toMillis(true), pendingSnoozeIntent);
        }

    }
}
