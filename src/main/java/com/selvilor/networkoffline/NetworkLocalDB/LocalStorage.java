/*
 * Keeps one SQLite database holding a single table of request records: URL, type, payload, sync
 * status, request type and retry count. Callers get one shared helper through getInstance. The
 * Android helper runs onCreate the first time the database file is opened. It runs onUpgrade when
 * DATABASE_VERSION rises.
 */
package com.selvilor.networkoffline.NetworkLocalDB;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class LocalStorage extends SQLiteOpenHelper {

    private static final String TAG = LocalStorage.class.getSimpleName();

    public static final String REQUEST_URL_INFO_TABLE_NAME = "request_url_info__table";
    public static final String ID="_id";
    public static final String URL="url";
    public static final String TYPE="type";
    public static final String DATA="data";
    public static final String SYCN_STATUS="sycn_status";
    public static final String VOLLEY_REG_TYPE = "volley_reg_type";
    public static final String NO_OF_RETRY = "no_of_retry";


    private static final String DATABASE_NAME = "request_url_info__table.db";
    private static final int DATABASE_VERSION = 1;

    /**
     * Rows that omit the sync status get 0, and rows that omit the retry count get 1; DATA is the
     * only text column that may be null.
     */
    private static final String DICTIONARY_TABLE_CREATE =
            "CREATE TABLE " + REQUEST_URL_INFO_TABLE_NAME + " (" +
                    ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    URL+ " TEXT NOT NULL," +
                    TYPE + " TEXT NOT NULL," +
                    DATA + " TEXT ," +
                    SYCN_STATUS + " TEXT DEFAULT 0, " +
                    VOLLEY_REG_TYPE + " TEXT NOT NULL, "+
                    NO_OF_RETRY + " INTEGER DEFAULT 1 " +
                    ");";

    private static LocalStorage mInstance;

    private LocalStorage(Context context) {
        // Raising DATABASE_VERSION above the stored version makes the helper call onUpgrade on
        // next open.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }


    public static LocalStorage getInstance(Context context) {
        if (mInstance == null) {
            // The application context is cached, so the shared helper does not keep a short-lived
            // context alive.
            mInstance = new LocalStorage(context.getApplicationContext());
        }
        return mInstance;
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(DICTIONARY_TABLE_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
                + newVersion + ", which will destroy all old data");
        // Upgrading keeps no rows: the table is dropped and rebuilt empty.
        db.execSQL("DROP TABLE IF EXISTS " + REQUEST_URL_INFO_TABLE_NAME);
        onCreate(db);
    }



}
