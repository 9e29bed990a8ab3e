package com.selvilor.specialtyrx;

import android.provider.BaseColumns;

/**
 * Column names for the RemindersGroup table; the id column comes from BaseColumns.
 */
public final class CVSDatabaseContract$RemindersGroupTable implements BaseColumns {
    public static final String GROUP_NAME = "group_name";
    public static final String TABLE_NAME = "RemindersGroup";
}
