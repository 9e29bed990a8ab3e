package database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import sdk.core.InfraManager;

/**
 * The SDK's database: the messages of each dialog, the files attached to them and the dialogs of
 * each conversation, and the participants' profiles. Text and metadata are stored encrypted, with their encryption version.
 */
public class DataBaseHelper extends SQLiteOpenHelper {
    public static final String NAME = "evdedex_messaging.db";
    public static final int VERSION = 1;
    public static volatile DataBaseHelper instance;

    public static DataBaseHelper getInstance() {
        if (instance == null) {
            synchronized (DataBaseHelper.class) {
                if (instance == null) {
                    instance = new DataBaseHelper(InfraManager.instance.getAppContext());
                }
            }
        }
        return instance;
    }

    public DataBaseHelper(Context context) {
        super(context, NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE messages (_id INTEGER PRIMARY KEY AUTOINCREMENT, originatorId TEXT, text TEXT,"
                + " timeStamp INTEGER, dialogId TEXT, eventId TEXT UNIQUE, type INTEGER, status INTEGER,"
                + " serverSequence INTEGER, contentType TEXT, encryptVer INTEGER, metadata TEXT)");
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, fileType TEXT, loadStatus INTEGER,"
                + " localUrl TEXT, localUrlTimestamp INTEGER, preview TEXT, swiftPath TEXT, relatedMessageRowID INTEGER)");
        db.execSQL("CREATE TABLE dialogs (_id INTEGER PRIMARY KEY AUTOINCREMENT, dialog_id TEXT UNIQUE,"
                + " conversation_id TEXT, brand_id TEXT, target_id TEXT, dialog_type TEXT, state INTEGER,"
                + " consumer_id TEXT, assigned_agent_id TEXT, start_timestamp INTEGER, end_timestamp INTEGER)");
        db.execSQL("CREATE TABLE conversations (_id INTEGER PRIMARY KEY AUTOINCREMENT, conversation_id TEXT UNIQUE,"
                + " brand_id TEXT, target_id TEXT, state INTEGER, campaign_id TEXT, failure INTEGER, request_id INTEGER)");
        db.execSQL("CREATE TABLE users (_id INTEGER PRIMARY KEY AUTOINCREMENT, userId TEXT UNIQUE, firstName TEXT,"
                + " lastName TEXT, nickname TEXT, avatarUrl TEXT, employeeId TEXT, accountId TEXT, role TEXT,"
                + " description TEXT, participantType TEXT, originatorId TEXT, profileImage TEXT, encryptVer INTEGER, phoneNumber TEXT,"
                + " userType TEXT, email TEXT, coverImage TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
