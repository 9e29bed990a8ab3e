package com.selvilor.specialtyrx;

import android.provider.BaseColumns;

/**
 * Table and column names of the reminder database (ReminderDatabase), one nested class a table.
 */
public final class CVSDatabaseContract {

    /**
     * Column names for the Reminder_Adherence table, with "A" as its alias in joined queries.
     */
    public static final class AdherenceTable implements BaseColumns {
        public static final String ALIASED_TABLE_NAME = "A";
        public static final String ALERT_TIME = "alert_time";
        public static final String CURRENT_STAGE = "current_stage";
        public static final String EVENT_DATE_TIME = "event_date_time";
        public static final String EVENT_SCHEDULE_DATE_TIME = "event_schedule_date_time";
        public static final String GROUP_ID = "group_id";
        public static final String LAST_UPDATED_DATE_TIME = "last_updated_date_time";
        public static final String MISSED_REASON = "missed_reason";
        public static final String NOTIFICATION_STATUS = "notification_status";
        public static final String PREV_STATUS = "prev_status";
        public static final String REMINDER_ID = "reminder_id";
        public static final String STATUS = "status";
        public static final String TABLE_NAME = "Reminder_Adherence";

        /**
         * Prefixes with the alias, e.g. STATUS gives "A.status"; only valid where the query aliases
         * the table as A.
         */
        public static String getAliasedColumnName(String str) {
            return "A." + str;
        }
    }

    /**
     * Column names for the RemindersGroup table; the id column comes from BaseColumns.
     */
    public static final class RemindersGroupTable implements BaseColumns {
        public static final String GROUP_NAME = "group_name";
        public static final String TABLE_NAME = "RemindersGroup";
    }

    /**
     * Column names for the Reminders table, aliased as "R"; GROUP_ID shares its column name with the
     * adherence table.
     */
    public static final class RemindersTable implements BaseColumns {
        public static final String ACTIVE = "reminder_active";
        public static final String ALIASED_TABLE_NAME = "R";
        public static final String CUSTOM_FREQUENCY_STRING = "reminder_custom_frequency_string";
        public static final String DAY = "reminder_details_part_of_day";
        public static final String GROUP_ID = "group_id";
        public static final String ID = "reminder_id";
        public static final String INTERVAL_AMOUNT = "interval_amount";
        public static final String NAME = "reminder_name";
        public static final String NOTES = "reminder_notes";
        public static final String POSITION = "reminder_detail_position_in_spinner";
        public static final String REMINDER_SET = "reminder_set";
        public static final String START_TIME = "start_time";
        public static final String TABLE_NAME = "Reminders";
        public static final String TYPE = "type";

        /**
         * Prefixes with the alias, e.g. NAME gives "R.reminder_name", needed where joined tables share
         * column names.
         */
        public static String getAliasedColumnName(String str) {
            return "R." + str;
        }
    }
}
