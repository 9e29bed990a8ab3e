package com.evdedex.infra.database.transaction_helper;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

/**
 * Updates the rows that match the where clause.
 */
public class SQLiteUpdateCommand extends SQLiteCommand {
    public final String whereClause;
    public final String[] whereArgs;

    public SQLiteUpdateCommand(ContentValues values, String whereClause, String[] whereArgs) {
        super(values);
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
    public long write(SQLiteDatabase db, String table) {
        db.update(table, contentValues, whereClause, whereArgs);
        return -1;
    }
}
