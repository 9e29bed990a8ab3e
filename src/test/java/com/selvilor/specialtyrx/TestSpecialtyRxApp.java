package com.selvilor.specialtyrx;

import android.content.Context;

import com.datatheorem.android.trustkit.TrustKit;
import com.datatheorem.android.trustkit.config.TrustKitConfiguration;
import com.datatheorem.android.trustkit.pinning.TrustManagerBuilder;
import com.selvilor.specialtyrx.data.dao.AppDataStore;

/**
 * The application Robolectric creates for each test (it picks Test + the manifest's class). A real
 * process creates the application once; here every test creates one in the same JVM, so the
 * process-wide singletons that onCreate sets up are cleared first.
 */
public class TestSpecialtyRxApp extends SpecialtyRxApp {
    @Override
    public void onCreate() {
        TrustKitReset.clear();
        AppDataStore.instance = null;
        app.network3.VolleyRequestManager.instance = null; // its request queue belongs to one app
        sdk.core.InfraManager.instance.appContext = null; // set by the chat SDK's init
        sdk.messaging.SdkRegistry.instance = null; // its initialized flag would skip that init
        com.evdedex.messaging.controller.MessagingController.instance = null; // keeps the SDK context it was made with
        try {
            database.ThreadExecutor.executor.submit(() -> { }).get(); // an earlier test's queued database work ends first
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        // the chat SDK's database belongs to one app: an earlier test's late database task finds this one
        database.DataBaseHelper.instance = new database.DataBaseHelper(this);
        sdk.core.ForegroundRegistry.instance = null; // the chat screens in the foreground
        try { // the receivers of an earlier test's screens, still resumed, would take this test's broadcasts
            java.lang.reflect.Field lbm = androidx.localbroadcastmanager.content.LocalBroadcastManager.class.getDeclaredField("mInstance");
            lbm.setAccessible(true);
            lbm.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }

    /**
     * The reminder database singletons are built once per JVM; each test's application gets its
     * own database files, so the handles are reopened on this test's application.
     */
    public static void freshReminderDatabase() {
        app.reminders.ReminderDatabase2 db = app.reminders.ReminderDatabase2.getInstance();
        db.dbHelper = new app.reminders.ReminderDatabase(SpecialtyRxApp.getInstance());
        db.writableDb = db.dbHelper.getWritableDatabase();
        db.readableDb = db.dbHelper.getReadableDatabase();
        db.notificationManager = (android.app.NotificationManager)
                SpecialtyRxApp.getInstance().getSystemService(NOTIFICATION_SERVICE);
    }

    private static final class TrustKitReset extends TrustKit {
        private TrustKitReset(Context context, TrustKitConfiguration configuration) {
            super(context, configuration);
        }

        static void clear() {
            trustKitInstance = null;
            BuilderReset.clear();
        }
    }

    private static final class BuilderReset extends TrustManagerBuilder {
        static void clear() {
            baselineTrustManager = null;
        }
    }
}
