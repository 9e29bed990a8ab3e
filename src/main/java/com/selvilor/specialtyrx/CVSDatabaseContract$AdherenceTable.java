package com.selvilor.specialtyrx;

import android.provider.BaseColumns;

/**
 * Column names for the Reminder_Adherence table, with "A" as its alias in joined queries.
 */
public final class CVSDatabaseContract$AdherenceTable implements BaseColumns {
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
