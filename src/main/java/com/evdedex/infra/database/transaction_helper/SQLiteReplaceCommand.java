package com.evdedex.infra.database.transaction_helper;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

/**
 * Updates the rows that match the where clause with the update values; when none matches, inserts
 * the insert values.
 */
public class SQLiteReplaceCommand extends SQLiteCommand {
    public final ContentValues updateValues;
    public final String whereClause;
    public final String[] whereArgs;

    public SQLiteReplaceCommand(ContentValues updateValues, ContentValues insertValues, String whereClause, String[] whereArgs) {
        super(insertValues);
        this.updateValues = updateValues;
        this.whereClause = whereClause;
        this.whereArgs = whereArgs;
    }

    @Override
    public int commandType() {
        return 2;
    }

    public ContentValues insertValues() {
        return contentValues;
    }

    public ContentValues updateValues() {
        return updateValues;
    }

    @Override
    public long write(SQLiteDatabase db, String table) {
        if (db.update(table, updateValues, whereClause, whereArgs) > 0) {
            return -1;
        }
        return db.insert(table, null, contentValues);
    }
}
