/*
 * Reminder scheduling helpers built on ReminderDatabase2 and AlarmManager. The comparators order
 * reminders by due time or enabled state, and alarms are cancelled by matching request code and
 * intent categories. Other helpers build past-due text and load active reminders, either filtered
 * by completion status or grouped by timestamp. Both loaders store what they read in the static
 * reminders field, replacing its previous contents. getPastDueText resets the static unitWritten
 * flag that appendTimeUnit reads and sets, so only the first unit written gets a "by" prefix.
 */
package app.support;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.format.Time;
import android.util.Log;

import com.selvilor.specialtyrx.R;
import com.selvilor.specialtyrx.SpecialtyRxApp;
import com.selvilor.specialtyrx.receivers.AlarmReceiver;
import app.reminder.Reminder;
import app.reminders.ReminderDatabase2;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public abstract class ReminderUtils {
	/**
	 * Holds the most recent list from getActiveReminders; each loader overwrites it.
	 */
	public static List reminders;
	public static boolean unitWritten;

	/**
	 * Orders reminders by upcoming schedule time, soonest first; each comparison queries the
	 * database twice.
	 */
	public static Comparator<Reminder> dueTimeComparator = new Comparator<Reminder>() {
		public int compare(Reminder reminder1, Reminder reminder2) {
			return compareDueTime(reminder1, reminder2);
		}
	};

	public static Comparator<Reminder> completedFirstComparator = new Comparator<Reminder>() {

		public int compare(Reminder reminder1, Reminder reminder2) {
			// Enabled reminders sort before disabled ones; two enabled ones are ordered by last
			// time and two disabled ones by due time.
			if (reminder1.isEnabled() && !reminder2.isEnabled()) {
				return -1;
			}

			if (!reminder1.isEnabled() && reminder2.isEnabled()) {
				return 1;
			}

			if (reminder1.isEnabled() && reminder2.isEnabled()) {
				return Time.compare(reminder1.getLastTime(), reminder2.getLastTime());
			}

			return ReminderUtils.compareDueTime(reminder1, reminder2);
		}

	};

	public static void cancelAlarm(Intent intent, long id) {
		AlarmManager alarmMgr = (AlarmManager) SpecialtyRxApp.getInstance().getSystemService(Context.ALARM_SERVICE);
		PendingIntent alarmIntent;
		if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)) {
			// The request code is the hash of the id, and the intent, including its categories,
			// must match the one used when scheduling or cancel finds nothing; Android 12 and
			// later require a mutability flag, hence FLAG_IMMUTABLE.
			alarmIntent = PendingIntent.getBroadcast(SpecialtyRxApp.getInstance(), Long.valueOf(id).hashCode(), intent, PendingIntent.FLAG_IMMUTABLE);
		} else {
			alarmIntent = PendingIntent.getBroadcast(SpecialtyRxApp.getInstance(), Long.valueOf(id).hashCode(), intent,
					PendingIntent.FLAG_UPDATE_CURRENT);
		}
		alarmMgr.cancel(alarmIntent);
	}

	public static int compareDueTime(Reminder reminder1, Reminder reminder2) {
		Time timeNow = new Time();
		timeNow.setToNow();
		long milliTime = timeNow.toMillis(true);

		// The same current time is subtracted from both values, so the order is the same as
		// comparing the raw due times.
		long timeDiff1 = getDueTime(reminder1) - milliTime;
		long timeDiff2 = getDueTime(reminder2) - milliTime;

		if (timeDiff1 < timeDiff2) {
			return -1;
		}

		if (timeDiff1 > timeDiff2) {
			return 1;
		}

		return 0;
	}

	public static void snooze(int id) {
		Intent intentAlarm = new Intent(SpecialtyRxApp.getInstance(), AlarmReceiver.class);
		// Using the id as a category makes this intent match the alarm scheduled for that
		// reminder.
		intentAlarm.addCategory(String.valueOf(id));
		cancelAlarm(intentAlarm, id);

		Reminder reminder = ReminderDatabase2.getInstance().getLatestAlert(id);
		// -1 means no snooze alarm time is recorded; otherwise the snooze alarm is identified by
		// the tag together with that time as categories.
		if (reminder.getAlarmMillis() != -1) {
			List<String> tags = new ArrayList<String>();
			tags.add("reminder_snooze");
			tags.add(String.valueOf(reminder.getAlarmMillis()));
			cancelTaggedAlarm(tags, id);
		}
	}

	public static void cancelTaggedAlarm(List<String> tags, long id) {
		Intent intentAlarm = new Intent(SpecialtyRxApp.getInstance(), AlarmReceiver.class);

		for (String tag : tags) {
			intentAlarm.addCategory(tag);
		}

		ReminderUtils.cancelAlarm(intentAlarm, id);
	}

	public static long getDueTime(Reminder reminder) {
		return ReminderDatabase2.getInstance().getUpcomingScheduleTime(reminder);
	}

	/**
	 * Returns active reminders whose last completed status is 0, and marks each returned reminder
	 * enabled on the shared object.
	 */
	public static List getUnnotifiedReminders() {
		reminders = ReminderDatabase2.getInstance().getActiveReminders();

		List returnReminders = new ArrayList();
		for (Object reminder1 : reminders) {
			Reminder reminder = (Reminder) reminder1;
			Log.d("ReminderDetail ", " " + reminder.getPriority());
			if (ReminderDatabase2.getInstance().getLastCompletedStatus(reminder) == 0) {
				reminder.setEnabled(true);
				returnReminders.add(reminder);
			}
		}

		return returnReminders;
	}

	public static String getPastDueText(long dateToUse) {

		// 0 means there is no date and gives an empty string.
		if (dateToUse == 0) {
			return "";
		}

		Time timeNow = new Time();
		timeNow.setToNow();
		unitWritten = false;

		long timeLeft = timeNow.toMillis(true) - dateToUse;

		StringBuilder buffer = new StringBuilder();
		buffer.append(SpecialtyRxApp.getInstance().getResources().getString(R.string.past_due) + " ");

		// For example, 93,900,000 ms splits into 1 day, 2 hours and 5 minutes; a date in the
		// future gives negative parts, which appendTimeUnit skips.
		long days = timeLeft / (24 * 60 * 60 * 1000);
		timeLeft = timeLeft % (24 * 60 * 60 * 1000);
		long hours = timeLeft / (60 * 60 * 1000);
		timeLeft = timeLeft % (60 * 60 * 1000);
		long mins = timeLeft / (60 * 1000);

		appendTimeUnit((int) days, buffer, "day");
		appendTimeUnit((int) hours, buffer, "hr");
		appendTimeUnit((int) mins, buffer, "min");

		// Each unit ends with ", ", so deleting the character two from the end drops the last
		// comma and keeps the trailing space, as in "by 1 day, 2 hrs, 5 mins ". Under one minute
		// nothing is appended, and only the label and a space remain.
		if (buffer.toString().contains(",")) {
			buffer.deleteCharAt(buffer.length() - 2); //deletes last comma
		}

		return buffer.toString();
	}

	public static String getActionLabel(String title, boolean isReminderComplete) {

		Context appContext = SpecialtyRxApp.getInstance();
		// Refill reminders get the ordered or dismiss labels, medication reminders get taken or
		// missed, and any other type gets visited or missed.
		Reminder.ReminderType reminderType = Reminder.ReminderType.fromLabel(title);
		if (reminderType == Reminder.ReminderType.REFILL_REMINDER) {
			return isReminderComplete ? appContext.getString(R.string.ordered) : appContext.getString(R.string.dismiss);
		} else if (reminderType == Reminder.ReminderType.TAKE_MEDICATIONS) {
			return isReminderComplete ? appContext.getString(R.string.reminder_taken) : appContext.getString(R.string.missed_reminder);
		} else {
			return isReminderComplete ? appContext.getString(R.string.visited) : appContext.getString(R.string.missed_reminder);
		}
	}

	public static void appendTimeUnit(int time, StringBuilder buffer, String unit) {

		// Zero and negative values append nothing; 1 uses the singular unit and larger values add
		// "s".
		if (time == 1) {
			if (unitWritten) {
				buffer.append(time + " " + unit + ", ");
			} else {
				unitWritten = true;
				buffer.append("by " + time + " " + unit + ", ");
			}

		} else if (time > 1) {
			if (unitWritten) {
				buffer.append(time + " " + unit + "s, ");
			} else {
				buffer.append("by " + time + " " + unit + "s, ");
				unitWritten = true;
			}
		}
	}

	public static HashMap<Long, ArrayList<Reminder>> getRemindersGroupedByKey() {
		reminders = ReminderDatabase2.getInstance().getActiveReminders();

		HashMap<Long, ArrayList<Reminder>> dataMap = new HashMap();
		for (Object reminder1 : reminders) {
			Reminder reminder = (Reminder) reminder1;
			// Copies the day offset, last time and alarm time from the latest alert onto the
			// active reminder before grouping.
			Reminder latestAlert = ReminderDatabase2.getInstance().getLatestAlert((int) reminder.getReminderId());

			reminder.setDayOffset(latestAlert.getDayOffset());
			reminder.setLastTime(latestAlert.getLastTime());
			reminder.setAlarmMillis(latestAlert.getAlarmMillis());

			// Only a reminder with day offset 0 and priority 1 is marked enabled here; all others
			// keep their stored state.
			if (reminder.getDayOffset() == 0 && reminder.getPriority() == 1) {
				reminder.setEnabled(true);
			}

			// Reminders that share a timestamp go into one list, in the order getActiveReminders
			// returned them.
			if (dataMap.containsKey(reminder.getTimestamp())) {
				ArrayList<Reminder> childList = dataMap.get(reminder.getTimestamp());
				childList.add(reminder);
				dataMap.put(reminder.getTimestamp(), childList);
			} else {
				ArrayList<Reminder> childList = new ArrayList<Reminder>();
				childList.add(reminder);
				dataMap.put(reminder.getTimestamp(), childList);
			}

		}

		return dataMap;
	}

}
