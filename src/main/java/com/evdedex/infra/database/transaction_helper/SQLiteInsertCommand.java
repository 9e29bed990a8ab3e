package com.evdedex.infra.database.transaction_helper;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

/**
 * Inserts one row.
 */
public class SQLiteInsertCommand extends SQLiteCommand {
    public SQLiteInsertCommand(ContentValues values) {
        super(values);
    }

    @Override
    public int commandType() {
        return 0;
    }

    public ContentValues contentValues() {
        return contentValues;
    }

    @Override
    public long write(SQLiteDatabase db, String table) {
        return db.insert(table, null, contentValues);
    }
}
