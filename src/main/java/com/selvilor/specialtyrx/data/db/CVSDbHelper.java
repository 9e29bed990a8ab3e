/*
 * Stores medication reminders, their groups and one adherence row per scheduled dose in one SQLite
 * database, served through a single shared helper instance. Reminder rows are read per group, and
 * logReminder expands each one into adherence rows between the start date and an end date. Each
 * new row is stamped with its time in milliseconds, which the two upcoming-event updates compare
 * against the current time to mark the next pending dose of each reminder. onUpgrade rebuilds the
 * older schema through temporary copies and then regenerates and re-matches adherence rows. The
 * steps must run in that order, because each one reads what the one before it wrote.
 */
package com.selvilor.specialtyrx.data.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.format.Time;
import android.util.Log;
import android.util.TimeFormatException;

import com.selvilor.specialtyrx.SpecialtyRxApp;
import com.selvilor.specialtyrx.utils.e_2;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class CVSDbHelper extends SQLiteOpenHelper {

	private static final String TAG = CVSDbHelper.class.getName();

	/**
	 * Raising this number makes the framework call onUpgrade. Its only branch handles versions
	 * below 5, so a version 6 would need a branch of its own.
	 */
	public static final int DATABASE_VERSION = 5;

	public static final String DATABASE_NAME = "CVS_SPECIALTY_RX_DATABASE";

	/**
	 * Used only in onCreate, where it clears any adherence table left over before the fresh one is
	 * created.
	 */
	private static final String DROP_TABLE_IF_EXISTS_REMINDER_ADHERENCE = "DROP TABLE IF EXISTS " + "Reminder_Adherence";

    /**
     * Built once, when the class is first loaded, from the context that SpecialtyRxApp returns at
     * that moment. Every caller of getInstance shares this object and therefore its synchronized
     * methods.
     */
    private static final CVSDbHelper cvsDbHelper = new CVSDbHelper(SpecialtyRxApp.getCVSApplicationContext());

	private CVSDbHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	public static CVSDbHelper getInstance() {
		return cvsDbHelper;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The statements run in order inside one try. The first one that throws stops the rest,
		// and the exception is only logged, so the tables after it are not created.
		try {
			db.execSQL(CREATE_REMINDERS_TABLE);
			// CREATE_ADHERENCE_TABLE has no IF NOT EXISTS clause, so the drop must come first for
			// the create to succeed.
			db.execSQL(DROP_TABLE_IF_EXISTS_REMINDER_ADHERENCE);
			db.execSQL(CREATE_ADHERENCE_TABLE);
			db.execSQL(CREATE_REMINDER_GROUP_TABLE);
		} catch (Exception exception) {
			Log.d(TAG, exception.getMessage());
		}
	}

	/**
	 * Rebuilds the Reminders and Reminder_Adherence tables, adding the group_id column,
	 * the RemindersGroup table and the missed_reason column in Reminder_Adherence.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Every version below 5 takes this same path, whatever its starting schema, so each
		// intermediate version is expected to still have the Reminders and Reminder_Adherence
		// tables being copied here.
		if(oldVersion < 5) {
            try {

			/*******************************************
			 * Update 'Reminder' Table
			 *******************************************/
                // Create copy of old 'Reminders' table as 'temp_Reminders'
                db.execSQL("DROP TABLE IF EXISTS temp_Reminders");
                // Copies the data before the drop so rows survive the table rebuild. If any step
                // below throws, the catch logs and rethrows it, so the upgrade is rolled back and
                // runs again on the next open.
                db.execSQL("CREATE TABLE IF NOT EXISTS temp_Reminders AS SELECT * FROM Reminders;");
                // CREATE_REMINDERS_TABLE has no IF NOT EXISTS clause, so the old table has to be
                // dropped before the new schema can be created.
                db.execSQL("DROP TABLE Reminders;");
                // The copy that follows keeps _id, type, interval_amount, start_time and
                // reminder_active. It fills reminder_set with '1', the part of day with 'Custom'
                // and the remaining columns with empty strings. The empty group_id passes the NOT
                // NULL check and is replaced by updateGroupIdForOldRecords.
                db.execSQL(CREATE_REMINDERS_TABLE);

                // Copy Data from 'temp_Reminders' to the new 'Reminders' table
                db.execSQL("INSERT INTO Reminders (_id,type,interval_amount,start_time,reminder_set,reminder_active,reminder_details_part_of_day,reminder_detail_position_in_spinner,reminder_name,reminder_notes,group_id,reminder_custom_frequency_string) SELECT _id,type,interval_amount,start_time,'1',reminder_active,'Custom','','','','','' from temp_Reminders");

                // Create 'RemindersGroup' table from script
                db.execSQL(CREATE_REMINDER_GROUP_TABLE);

                // Create new entry in 'RemindersGroup' table and update in old entries of 'Reminders' table
                updateGroupIdForOldRecords(db);

			/*
			 * Update 'Reminder_Adherence' Table
			 */
                db.execSQL("DROP TABLE IF EXISTS temp_Reminder_Adherence");
                // The old adherence rows are kept only in this copy. The new table is filled by
                // regeneration, and copyAdherenceForOldRecords then reads status values from here.
                db.execSQL("CREATE TABLE IF NOT EXISTS temp_Reminder_Adherence AS SELECT * FROM Reminder_Adherence;");
                db.execSQL("DROP TABLE IF EXISTS Reminder_Adherence");
                db.execSQL(CREATE_ADHERENCE_TABLE);

                //Make new Entries in reminder_adherence table.
                updateAdherenceForGroups(db);
                // This must run after updateAdherenceForGroups, because it matches old rows
                // against the adherence rows that call has just generated.
                copyAdherenceForOldRecords(db);
                // Runs last, so the reset also reaches statuses written by the generation and copy
                // steps above.
                updateOldSnoozeRecords(db);

            } catch (Exception e) {
                // The helper methods catch and log their own exceptions. Only failures of the
                // execSQL calls here, or anything thrown outside those helpers, reach this rethrow
                // and abort the upgrade.
                Log.d(TAG, "Exception in onUpgrade : " + e.getMessage(), e);
                throw new RuntimeException(e);
            }

        }

    }

    /**
     * This method copies old reminder adherence data to new table.
     */
    private void copyAdherenceForOldRecords(SQLiteDatabase db) {
        Cursor cursor = null;
        Cursor Newcursor = null;
        try {
            // SQLite table names are case-insensitive, so this lower-case name reads the
            // temp_Reminder_Adherence table created in onUpgrade.
            cursor = db.rawQuery("select _id, reminder_id, status ,alert_time from temp_reminder_adherence;", null);
            if (cursor.moveToFirst()) {
                do {
                    // The new table is queried again for every old row, so the work grows as old
                    // rows times new rows. This cursor is closed after each pass, the outer one at
                    // the end.
                    Newcursor = db.rawQuery("select _id, reminder_id ,event_date_time from reminder_adherence;", null);
                    if (Newcursor.moveToFirst()) {
                        do {
                            // An old row matches a new one when the first nine characters agree
                            // and the reminder ids are equal as strings. In yyyy:MM:dd HH:mm:ss
                            // text those nine characters are the year, the month and the first
                            // digit of the day, so days 10 and 19 of the same month match each
                            // other. A value shorter than nine characters throws, which ends the
                            // whole copy.
                            if (cursor.getString(3).substring(0, 9).equalsIgnoreCase(Newcursor.getString(2).substring(0, 9)) &&
                                    cursor.getString(1).equalsIgnoreCase(Newcursor.getString(1))) {
                                // Only the status is carried over. Every new row that matches
                                // receives the old row's status, and a later old row that matches
                                // the same new row overwrites it.
                                updateAdherenceForExistingRecords(db, Long.parseLong(Newcursor.getString(0)), Integer.parseInt(cursor.getString(2)));
                            }
                        } while (Newcursor.moveToNext());
                    }
                    Newcursor.close();
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            // Any failure, such as a null date or a non-numeric status, stops the copy at that
            // row. The rows matched before it keep their copied statuses.
            Log.d(TAG, e.getMessage(), e);
        } finally {
            if (Newcursor != null) {
                Newcursor.close();
            }
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * This method updates existing reminder status row in reminder_adherence table.
     */
    private void updateAdherenceForExistingRecords(SQLiteDatabase db, long eventId, int status) {
        Cursor cursor = null;
        try {
            // The id and status are numbers built into the SQL text, so no quoting is needed.
            String query = "update reminder_adherence set status = " + status + " where _id = " + eventId + " ;";
            cursor = db.rawQuery(query, null);
            // rawQuery defers execution until the cursor is first moved, so this call is what
            // makes the UPDATE run.
            cursor.moveToFirst();

        } catch (Exception e) {
            Log.d(TAG, e.getMessage(), e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

    }

    /**
     * Create new entries for reminder_adherence table for existing log enteries.
     */
    private void updateAdherenceForGroups(SQLiteDatabase db) {
        ArrayList<Long> reminderGroupIds = new ArrayList<Long>();
        Cursor cursor = null;
        try {
            String query = "select group_id from reminders;";
            cursor = db.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                do {
                    // An empty or non-numeric group_id makes parseLong throw. The catch then skips
                    // every group, including those read before it.
                    reminderGroupIds.add(Long.parseLong(cursor.getString(0)));
                } while (cursor.moveToNext());
            }
            if (reminderGroupIds.size() > 0) {
                // Each createAdherence call also reruns getUpcomingRemainderData, so the
                // upcoming-stage update runs once per group here.
                for (long group_id : reminderGroupIds) {
                    createAdherence(group_id, db);
                }
            }
        } catch (Exception e) {
            Log.d(TAG, e.getMessage(), e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Create Group ids for existing records in reminder table.
     */
    private void updateGroupIdForOldRecords(SQLiteDatabase db) {
        ArrayList<Long> reminderIds = new ArrayList<Long>();
        Cursor cursor = null;
        try {
            String query = "select _id from reminders;";
            cursor = db.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                do {
                    // The ids are collected before any update, so the loop below does not change
                    // the Reminders table while this cursor is reading it.
                    reminderIds.add(Long.parseLong(cursor.getString(0)));
                } while (cursor.moveToNext());
            }
            if (reminderIds.size() > 0) {
                // Each migrated reminder gets its own new group. A table with three reminders
                // therefore produces three RemindersGroup rows, all named group.
                for (long reminderId : reminderIds) {

                    // Create new entry in 'RemindersGroup' and get group_id
                    long reminderGroupPKId = insertReminderGroup(db);

                    // Update new id in 'Reminders' table
                    String whereClauseCvsRemindersTable = "_id" + " = ? ";
                    String[] whereArgsCvsRemindersTable = {String.valueOf(reminderId)};
                    ContentValues cvsReminders_content_values = new ContentValues();
                    // If insertReminderGroup failed, this stores 0, which refers to no group row.
                    cvsReminders_content_values.put("group_id", reminderGroupPKId);
                    db.update("Reminders", cvsReminders_content_values,
                            whereClauseCvsRemindersTable, whereArgsCvsRemindersTable);
                }
            }
        } catch (Exception e) {
            Log.d(TAG, e.getMessage(), e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Resets the notification status of old snoozed entries.
     */
    private void updateOldSnoozeRecords(SQLiteDatabase db) {
        Cursor cursor = null;
        try {
            // Executed through rawQuery, like the other updates here, and run by the moveToFirst
            // that follows.
            String query = "update reminder_adherence set notification_status = -1 where notification_status = 1 or notification_status = 2 or notification_status = 3 or notification_status = 4 ;";
            cursor = db.rawQuery(query, null);
            cursor.moveToFirst();
        } catch (Exception e) {
            Log.d(TAG, e.getMessage(), e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Returns the new row's _id, taken from insertOrThrow. Any failure is logged and turned into
     * 0.
     */
    private long insertReminderGroup(SQLiteDatabase db) {
        try {
            ContentValues values = new ContentValues();
            values.put("group_name", "group");
            return db.insertOrThrow("RemindersGroup", null, values);
        } catch (Exception e) {
            Log.d(TAG, e.getMessage());
            return 0L;
        }
    }

    /**
     * IF NOT EXISTS lets onCreate and onUpgrade both run this statement, even when the table is
     * already there.
     */
    private static final String CREATE_REMINDER_GROUP_TABLE = String.format("CREATE TABLE IF NOT EXISTS %s (" +
                    "%s INTEGER PRIMARY KEY AUTOINCREMENT, %s TEXT NOT NULL);"
            , "RemindersGroup", "_id", "group_name");

	/**
	 * The group_id foreign key means a reminder points at a RemindersGroup row. The format
	 * arguments must stay in the same order as the placeholders, so the group_id, RemindersGroup
	 * and _id values at the end fill the FOREIGN KEY clause.
	 */
	private static final String CREATE_REMINDERS_TABLE = String.format("CREATE TABLE %s (" +
			"%s INTEGER PRIMARY KEY AUTOINCREMENT, %s TEXT NOT NULL, %s TEXT NOT NULL, " +
			"%s TEXT NOT NULL, %s INTEGER, %s INTEGER, %s TEXT, " +
			"%s INTEGER, %s TEXT NOT NULL, %s TEXT NOT NULL, %s INTEGER NOT NULL, %s TEXT, " +
			"FOREIGN KEY(%s) REFERENCES  %s(%s));"
	,
			"Reminders",
			"_id", "type", "interval_amount",
			"start_time", "reminder_set", "reminder_active", "reminder_details_part_of_day",
			"reminder_detail_position_in_spinner", "reminder_name", "reminder_notes", "group_id",
            "reminder_custom_frequency_string", "group_id", "RemindersGroup", "_id");

	/**
	 * Writes one pending adherence row. event_date_time must be in yyyy:MM:dd HH:mm:ss form, or
	 * the parse below throws and the row is skipped with only a log entry.
	 */
	private void insertRowIntoTable(SQLiteDatabase db, int reminder_id, String event_date_time,
			int current_stage, long group_id) {
		try {
			DateFormat dt = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US);
			dt.setTimeZone(TimeZone.getTimeZone("GMT"));
			// alert_time is the moment of insertion in GMT, not the scheduled time.
			String logRemindertime = "" + dt.format(new Date());

			ContentValues cv = new ContentValues();
			cv.put("reminder_id", reminder_id);

			// New rows start with status, prev_status and notification_status all set to -1, with
			// current_stage taken from the caller.
			cv.put("status", -1);

			cv.put("prev_status", -1);

			cv.put("notification_status", -1);

			cv.put("event_date_time", e_2.b(event_date_time));

			cv.put("alert_time", logRemindertime);

			cv.put("last_updated_date_time", event_date_time);

			cv.put("current_stage", current_stage);

			cv.put("group_id", group_id);

			// This format has no zone set, so the text is read in the device's default time zone.
			// The result is stored in milliseconds, and the upcoming-event queries compare it with
			// the current time.
			DateFormat eventTimeformat = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US);
			eventTimeformat.parse(event_date_time);
			Date eventDate = eventTimeformat.parse(event_date_time);
			Log.w("EVENT DATE TIME format", "" +eventTimeformat.format(eventDate));

			//Event time is stored in milliseconds.
			cv.put("event_schedule_date_time", eventDate.getTime());

			// insert returns -1 on failure instead of throwing, and that result is not checked
			// here.
			db.insert("Reminder_Adherence", null, cv);
		}catch (Exception e) {
			Log.e(TAG,"Exception in insertRowIntoTable",e);
		}
	}

    /**
     * current_stage is declared TEXT. Integer values written to it are stored as text, and the
     * numeric comparisons in the queries rely on SQLite's affinity conversion.
     */
    private static final String CREATE_ADHERENCE_TABLE = String.format("CREATE TABLE %s (" +
                    "%s INTEGER PRIMARY KEY AUTOINCREMENT, %s INTEGER, %s INTEGER, %s INTEGER, " +
                    "%s TEXT NOT NULL, %s TEXT NOT NULL, %s TEXT NOT NULL, " +
                    "%s TEXT NOT NULL,%s INTEGER NOT NULL,%s INTEGER NOT NULL,%s INTEGER NOT NULL,%s TEXT);"
            ,
            "Reminder_Adherence",
            "_id", "reminder_id",
            "status", "prev_status", "alert_time",
            "event_date_time", "last_updated_date_time",
            "current_stage", "event_schedule_date_time",
            "notification_status", "group_id", "missed_reason");

	/**
	 * For each reminder, the subquery takes the earliest event_date_time among rows that are still
	 * in the future and not at stage 2 or 3. The text order of yyyy:MM:dd HH:mm:ss matches time
	 * order. That row is set to stage 1 with status reset to -1, unless its status is 4.
	 */
	public synchronized void getUpcomingRemainderDataForOthers(SQLiteDatabase db) {
		Cursor cursor = null;
		try {
			String query = "Update Reminder_Adherence set current_stage = 1, status = -1 where exists ( Select reminder_id"
					+", event_date_time from ( select reminder_id, min(event_date_time) as "
					+"event_date_time from Reminder_Adherence  where event_schedule_date_time > "+new Date().getTime()
					+" and current_stage NOT in(2, 3)  group by reminder_id) as a1  where "
					+"a1.reminder_id = Reminder_Adherence.reminder_id and a1.event_date_time = "
					+"Reminder_Adherence.event_date_time ) and current_stage NOT in (2, 3) and event_schedule_date_time > "+new Date().getTime()+"  and status not in (4) ;" ;

			cursor = db.rawQuery(query, null);
			cursor.moveToFirst();
		} catch (Exception e) {

			Log.d(TAG, e.getMessage(), e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Handles the status 4 rows that the other update leaves out. The earliest future row gets
	 * stage 1, and its status is kept as it is.
	 */
	public void getUpcomingRemainderDataForPause(SQLiteDatabase db) {
		Cursor cursor = null;
		try {
			String query = "Update Reminder_Adherence set current_stage = 1 where exists ( Select reminder_id"
					+", event_date_time from ( select reminder_id, min(event_date_time) as "
					+"event_date_time from Reminder_Adherence  where event_schedule_date_time > "+new Date().getTime()
					+" and current_stage NOT in(2, 3)  group by reminder_id) as a1  where "
					+"a1.reminder_id = Reminder_Adherence.reminder_id and a1.event_date_time = "
					+"Reminder_Adherence.event_date_time ) and current_stage NOT in (2, 3) and event_schedule_date_time > "+new Date().getTime()+"  and status in (4) ;" ;

			cursor = db.rawQuery(query, null);
			cursor.moveToFirst();
		} catch (Exception e) {
			Log.d(TAG, e.getMessage(), e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Running both updates gives each reminder's next future row stage 1, whatever its status.
	 * Holding this object's lock covers the pause update, which is not synchronized by itself.
	 */
	public synchronized void getUpcomingRemainderData(SQLiteDatabase db) {
		getUpcomingRemainderDataForOthers(db);
		getUpcomingRemainderDataForPause(db);
	}

	/**
	 * Regenerates adherence rows for every active reminder in the group, then marks the upcoming
	 * rows. Failures are logged and do not reach the caller.
	 */
	public void createAdherence(long groupID, SQLiteDatabase db) {
		try {
			// Get Reminder Ids from the group
			String query = "select _id,start_time,interval_amount,reminder_custom_frequency_string from Reminders where group_id = ? and reminder_active = 1";
			String[] params = {String.valueOf(groupID)};
			Cursor cursor = db.rawQuery(query, params);
			cursor.moveToFirst();

			// The loop is driven by the row count, with a moveToNext at the end of each pass. An
			// empty group skips the loop and goes straight to the upcoming update.
			for (int i = 0; i < cursor.getCount(); i++) {
				Time timeObj = new Time();
				int reminderId = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
				String str = cursor.getString(cursor.getColumnIndexOrThrow("start_time"));
				String frequency = cursor.getString(cursor.getColumnIndexOrThrow("interval_amount"));
				String customFrequency = cursor.getString(cursor.getColumnIndexOrThrow("reminder_custom_frequency_string"));
				try {
					// If start_time cannot be parsed, only a log line is written. timeObj keeps
					// its earlier value, and a reminder is still generated from it.
					timeObj.parse(str);
				} catch (TimeFormatException e) {
					Log.d(TAG, "Could not parse time as a string");
				}
				// The stored time is converted to the device's current zone before it is split
				// into a date part and a time-of-day part.
				timeObj.switchTimezone(Time.getCurrentTimezone());
				str = timeObj.format("%Y:%m:%d");
				// Time of day of the reminder
				String timestamp = timeObj.format("%H:%M:%S");
				// The end date comes from the start date and the value 180, and logReminder uses
				// it as the inclusive last day.
				String endDate = e_2.a(str, 180);
				logReminder(str, frequency, customFrequency, endDate, reminderId, timestamp, groupID, db);
				cursor.moveToNext();

			}
            getUpcomingRemainderData(db);
		} catch (Exception e) {
			Log.d(TAG, e.getMessage());
		}
	}


	/*******************************************************************************
	 * Log the reminder for the Given date range.
	 *
	 * @param start_date
	 *            Starting date of the reminder.
	 * @param frequencyString
	 *            Frequency of remainder.
	 * @param end_date_string
	 *            Last date of the medication.
	 * @param reminder_time
	 *            Time of the remainder.
	 *******************************************************************************/

	public void logReminder(String start_date, String frequencyString,
            String customFrequencyString, String end_date_string, int reminder_id,
                            String reminder_time, long group_id, SQLiteDatabase db) {

		// The delete runs before any parsing. A bad date or an unknown frequency therefore leaves
		// this reminder without stage 0 or 1 rows, while rows at other stages remain.
		try {

			// delete initial and upcoming entries for this reminder
			db.delete("Reminder_Adherence",
							"reminder_id=" + reminder_id
									+ " AND(current_stage=0000 OR current_stage =0001) ", null);

			
			// The start and end dates are parsed at midnight in the default time zone, so the
			// comparisons below work on whole days.
			DateFormat format = new SimpleDateFormat("yyyy:MM:dd",Locale.US);
			Date startDate = format.parse(start_date);
			Date endDate = format.parse(end_date_string);

			Calendar cal = Calendar.getInstance();
			cal.setTime(startDate);
			Calendar endCal = Calendar.getInstance();
			endCal.setTime(endDate);
			Date eventDate;

            // Considering "Daily" as well, as "Every day"
            if(frequencyString.equalsIgnoreCase("Every day")
                    || frequencyString.equalsIgnoreCase("Daily")) {
				eventDate = cal.getTime();

				// Both ends are inclusive. With a start on day 1 and an end on day 3, the daily
				// branch inserts rows for days 1, 2 and 3.
				while (cal.before(endCal) || cal.equals(endCal)) {
					insertRowIntoTable(db, reminder_id,
							e_2.c(eventDate,"yyyy:MM:dd") + " " + reminder_time, 0, group_id);
					cal.add(Calendar.DATE, 1);
					eventDate = cal.getTime();
				}
			} else if(frequencyString.equalsIgnoreCase("Every other day")) {
				eventDate = cal.getTime();
				while (cal.before(endCal)|| cal.equals(endCal)) {
					insertRowIntoTable(db, reminder_id,
							e_2.c(eventDate,"yyyy:MM:dd") + " " + reminder_time, 0, group_id);

					// Stepping by two days from day 1 with an end on day 7 gives days 1, 3, 5 and
					// 7, which is four rows.
					cal.add(Calendar.DATE, 2);
					eventDate = cal.getTime();
				}
			} else if(frequencyString.equalsIgnoreCase("Every 3 days")) {
				eventDate = cal.getTime();
				while (cal.before(endCal)|| cal.equals(endCal)) {
					insertRowIntoTable(db, reminder_id,
							e_2.c(eventDate,"yyyy:MM:dd") + " " + reminder_time, 0, group_id);
					cal.add(Calendar.DATE, 3);
					eventDate = cal.getTime();
				}
			} else if(frequencyString.equalsIgnoreCase("Every 4 days")) {
				eventDate = cal.getTime();
				while (cal.before(endCal)|| cal.equals(endCal)) {
					insertRowIntoTable(db, reminder_id,
							e_2.c(eventDate,"yyyy:MM:dd") + " " + reminder_time, 0, group_id);
					cal.add(Calendar.DATE, 4);
					eventDate = cal.getTime();
				}
			} else if(frequencyString.equalsIgnoreCase("Every 5 days")) {
				eventDate = cal.getTime();
				while (cal.before(endCal)|| cal.equals(endCal)) {
					insertRowIntoTable(db, reminder_id,
							e_2.c(eventDate,"yyyy:MM:dd") + " " + reminder_time, 0, group_id);
					
					cal.add(Calendar.DATE, 5);
					eventDate = cal.getTime();
				}
			} else if(frequencyString.equalsIgnoreCase("Every 6 days")) {
				eventDate = cal.getTime();
				while (cal.before(endCal)|| cal.equals(endCal)) {
					insertRowIntoTable(db, reminder_id,
							e_2.c(eventDate,"yyyy:MM:dd") + " " + reminder_time, 0, group_id);
					
					cal.add(Calendar.DATE, 6);
					eventDate = cal.getTime();
				}
			} else if(frequencyString.equalsIgnoreCase("Every week")
					|| frequencyString.equalsIgnoreCase("Once a week")) {
				eventDate = cal.getTime();
				while (cal.before(endCal)|| cal.equals(endCal)) {
					insertRowIntoTable(db, reminder_id,
							e_2.c(eventDate,"yyyy:MM:dd") + " " + reminder_time, 0, group_id);
					
					cal.add(Calendar.DATE, 7);
					eventDate = cal.getTime();
				}
			} else if(frequencyString.equalsIgnoreCase("Every other week")) {
				eventDate = cal.getTime();
				while (cal.before(endCal)|| cal.equals(endCal)) {
					insertRowIntoTable(db, reminder_id,
							e_2.c(eventDate,"yyyy:MM:dd") + " " + reminder_time, 0, group_id);
					
					cal.add(Calendar.DATE, 14);
					eventDate = cal.getTime();
				}
			} else if(frequencyString.equalsIgnoreCase("Every month")
					|| (frequencyString
							.equalsIgnoreCase("Once a month")
							&& customFrequencyString.trim().length() == 0)) {
				eventDate = cal.getTime();
				while (cal.before(endCal)|| cal.equals(endCal)) {
					insertRowIntoTable(db, reminder_id,
							e_2.c(eventDate,"yyyy:MM:dd") + " " + reminder_time, 0, group_id);
					
					// Calendar clamps the day of month and keeps stepping from the clamped value.
					// A start on the 31st moves to the 30th in a 30-day month and then stays on
					// the 30th.
					cal.add(Calendar.MONTH, 1);
					eventDate = cal.getTime();
				}
			} 
			else if(frequencyString.equalsIgnoreCase("One time only")){
				// Exactly one row is inserted, on the start date. The end date is not used in this
				// branch.
				eventDate = cal.getTime();
				insertRowIntoTable(db, reminder_id,
						e_2.c(eventDate,"yyyy:MM:dd") + " " + reminder_time, 0, group_id);	
			}
		} catch(Exception e){			
			Log.e(TAG,"Exception in logReminder",e);
		}

	}
}
