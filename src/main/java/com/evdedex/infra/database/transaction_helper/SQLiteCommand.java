package com.evdedex.infra.database.transaction_helper;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

/**
 * One write of a database transaction: 0 insert, 1 update, 2 replace (update, else insert).
 */
public abstract class SQLiteCommand {
    public final String table;
    public final ContentValues contentValues;

    public SQLiteCommand(String table, ContentValues contentValues) {
        this.table = table;
        this.contentValues = contentValues;
    }

    public abstract int commandType();

    /** Runs the write and returns the inserted row id, or -1 when no row was inserted. */
    public abstract long execute(SQLiteDatabase db);

    public ContentValues getContentValues() {
        return contentValues;
    }
}
