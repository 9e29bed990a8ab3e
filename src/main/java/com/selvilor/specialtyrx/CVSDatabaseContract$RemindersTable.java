package com.selvilor.specialtyrx;

import android.provider.BaseColumns;

/**
 * Column names for the Reminders table, aliased as "R"; GROUP_ID shares its column name with the
 * adherence table.
 */
public final class CVSDatabaseContract$RemindersTable implements BaseColumns {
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
