package com.evdedex.infra.database.transaction_helper;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

/**
 * One write of a database batch on a table: 0 insert, 1 update, 2 replace (update, else insert).
 * An insert listener gets the inserted row id, or -1 when the write inserted no row.
 */
public abstract class SQLiteCommand {
    public interface InsertListener {
        void onInserted(long rowId);
    }

    public final ContentValues contentValues;
    public InsertListener insertListener;

    public SQLiteCommand(ContentValues contentValues) {
        this.contentValues = contentValues;
    }

    public abstract int commandType();

    /** Runs the write on the table and returns the inserted row id, or -1. */
    public abstract long write(SQLiteDatabase db, String table);

    public final long execute(SQLiteDatabase db, String table) {
        long rowId = write(db, table);
        if (insertListener != null) {
            insertListener.onInserted(rowId);
        }
        return rowId;
    }

    public ContentValues getContentValues() {
        return contentValues;
    }

    public void setInsertListener(InsertListener insertListener) {
        this.insertListener = insertListener;
    }
}
