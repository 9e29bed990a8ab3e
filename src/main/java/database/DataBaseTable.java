package database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evdedex.infra.database.transaction_helper.SQLiteCommand;

import java.util.List;

/**
 * One table of the SDK's database; its manager runs the table's queries and writes.
 */
public abstract class DataBaseTable {
    public final String tableName;
    public final TableManager manager;

    public DataBaseTable(String tableName) {
        this.tableName = tableName;
        this.manager = new TableManager(tableName);
    }

    public TableManager getDataBaseManager() {
        return manager;
    }

    /**
     * Reads and writes bound to one table.
     */
    public static class TableManager {
        public final String table;

        public TableManager(String table) {
            this.table = table;
        }

        public SQLiteDatabase db() {
            return DataBaseHelper.getInstance().getWritableDatabase();
        }

        public long insert(ContentValues values) {
            return db().insert(table, null, values);
        }

        public int update(ContentValues values, String where, String[] whereArgs) {
            return db().update(table, values, where, whereArgs);
        }

        public int delete(String where, String[] whereArgs) {
            return db().delete(table, where, whereArgs);
        }

        public Cursor query(String[] columns, String where, String[] whereArgs, String groupBy, String having, String orderBy) {
            return db().query(table, columns, where, whereArgs, groupBy, having, orderBy);
        }

        /** Runs SQL whose ? placeholders take the given values, in order. */
        public Cursor rawQuery(String sql, Object... args) {
            String[] selectionArgs = new String[args.length];
            for (int i = 0; i < args.length; i++) {
                selectionArgs[i] = args[i] == null ? null : String.valueOf(args[i]);
            }
            return db().rawQuery(sql, selectionArgs);
        }

        /** Updates the matching rows; when none matches, inserts. Returns the new row id, or -1. */
        public long insertOrUpdate(ContentValues updateValues, ContentValues insertValues, String where, String[] whereArgs) {
            SQLiteDatabase db = db();
            if (db.update(table, updateValues, where, whereArgs) > 0) {
                return -1;
            }
            return db.insert(table, null, insertValues);
        }

        /** Runs the writes in one transaction. */
        public void executeBatch(List<? extends SQLiteCommand> commands) {
            SQLiteDatabase db = db();
            db.beginTransaction();
            try {
                for (SQLiteCommand command : commands) {
                    command.execute(db, table);
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
    }
}
