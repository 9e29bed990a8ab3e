package com.evdedex.infra.database.transaction_helper;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

/**
 * Updates the rows that match the where clause.
 */
public class SQLiteUpdateCommand extends SQLiteCommand {
    public final String whereClause;
    public final String[] whereArgs;

    public SQLiteUpdateCommand(String table, ContentValues values, String whereClause, String[] whereArgs) {
        super(table, values);
        this.whereClause = whereClause;
        this.whereArgs = whereArgs;
    }

    @Override
    public int commandType() {
        return 1;
    }

    public ContentValues contentValues() {
        return contentValues;
    }

    @Override
    public long execute(SQLiteDatabase db) {
        db.update(table, contentValues, whereClause, whereArgs);
        return -1;
    }
}
