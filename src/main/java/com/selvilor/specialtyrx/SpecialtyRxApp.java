/*
 * Application object that holds app-wide session state and services: login and prescription data,
 * a per-host Volley request queue using TrustKit socket factories, a shared reminder queue, and
 * alarms for adherence updates, a daily target-flag check, timed logout and medication reminders.
 * onCreate runs initialize() once, then starts the SDKs, pinning reports and a two-minute
 * repeating reminder-database job on updateHandler. Several fields are static (instance,
 * appContext, reminderQueue, mfaLoginEnabled), so getInstance() and getAppContext() return null
 * until initialize() or onCreate has run. Session timing goes through resetSessionTimer, which
 * re-arms the logout alarm and restarts the token refresh timer.
 */
package com.selvilor.specialtyrx;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Log;

import analytics.AdobeAnalytics;
import analytics.PerformanceTracer;

import androidx.multidex.MultiDex;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.akamai.botman.CYFMonitor;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.obvitro.android.sdk.cvssdk.init.CvsSdk;
import com.obvitro.cvs_session_replay.CVSSessionReplayInitializer;
import com.obvitro.cvs_session_replay.SessionReplayConfig;
import com.obvitro.cvscustomerexperience.CVSCustomerExperienceConfig;
import com.obvitro.cvscustomerexperience.CVSCustomerExperienceInitializer;
import com.selvilor.specialtyrx.analytics.CVSAnalytics;
import com.selvilor.specialtyrx.api.models.response.LoginResponse;
import com.selvilor.specialtyrx.api.models.response.PrescriptionListResponse;
import com.selvilor.specialtyrx.data.dao.AppDataStore;
import com.selvilor.specialtyrx.receivers.BackgroundBroadcastReceiver;
import com.selvilor.specialtyrx.services.CheckTargetFlagService;
import com.selvilor.specialtyrx.services.UpdateAdherenceService;
import com.selvilor.specialtyrx.ui.activities.loginmodule.models.LoginResponseAdditionalData;
import com.selvilor.specialtyrx.utils.PinningFailureReportBroadcastReceiver;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import config.AppConfig;

import dagger.hilt.android.HiltAndroidApp;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.net.ssl.SSLSocketFactory;

import app.network3.VolleyRequestManager;

import app.reminder.Reminder;

import app.reminders.ReminderDatabase2;

import app.request.PrescriptionHistoryRequest;

import sdkevents.SdkEventBus;

import sdklogging.SdkLogger;

import app.session2.TokenRefreshService;

import com.datatheorem.android.trustkit.TrustKit;
import com.datatheorem.android.trustkit.reporting.BackgroundReporter;

import androidx.startup.AppInitializer;

import app.support.PermissionHelper;
import app.support.ReminderUtils;
import app.support.RemoteConfigProvider;

import app.util.PreferenceHelper;

/**
 * This class is the {@link android.app.Application} for this project
 */
@HiltAndroidApp
public class SpecialtyRxApp extends SpecialtyRxBaseApplication implements SessionReplayConfig, CVSCustomerExperienceConfig {
    /**
     * Fully qualified class name; it is also the default Volley request tag used by
     * addToRequestQueue and addTaggedRequest.
     */
    public static final String TAG = SpecialtyRxApp.class.getName();
    /**
     * Created in initialize(); isSessionActive and setSessionActive throw NullPointerException if
     * they are called before that.
     */
    public AtomicBoolean sessionActive;
    public static Context appContext;
    public LoginResponse loginResponse;
    public LoginResponseAdditionalData loginAdditionalData;
    public PrescriptionListResponse prescriptionList;
    public PinningFailureReportBroadcastReceiver pinningFailureReceiver;
    /**
     * Set only by fetchPrescriptions; it is cancelled and cleared by cancelPendingRequest, or when
     * a newer fetch replaces it.
     */
    public Request pendingRequest;
    public boolean initialized;
    /**
     * Request code for the logout broadcast PendingIntent that scheduleLogout creates.
     */
    public int logoutRequestCode = 13;
    /**
     * Bound to handlerCallback in initialize(); Handler(Callback) uses the looper of the thread
     * that runs initialize.
     */
    public Handler refreshHandler;
    public TokenRefreshService adherenceTracker;
    public Handler updateHandler;
    public Handler secondaryHandler;
    public AppConfig userSettings;
    /**
     * The logout alarm intent scheduled most recently. cancelLogoutAlarm cancels it and then
     * clears it, so null means that no logout alarm is tracked.
     */
    public PendingIntent logoutPendingIntent;
    /**
     * Read from the remote config key enable_mfa_login_flow in initialize(); it is static so it
     * can be read without the instance.
     */
    public static boolean mfaLoginEnabled;
    public RemoteConfigProvider sharedPreferencesHelper;
    public FirebaseRemoteConfig remoteConfig;
    public AppDataStore dao;
    /**
     * Shared across the process. The PriorityBlockingQueue orders reminders with
     * ReminderUtils.completedFirstComparator, starts with capacity 1, grows as needed, and allows
     * offer, peek and remove from several threads.
     */
    public static final Queue reminderQueue = new PriorityBlockingQueue(1, ReminderUtils.completedFirstComparator);

    /**
     * Each SDK event, whatever its name or data, only triggers SdkLogger.flush().
     */
    public static void onSdkEvent(String eventName, String eventData) {
        SdkLogger.flush();
    }

    public static SpecialtyRxApp getInstance(){
        return instance;
    }
    /**
     * Assigned inside initialize(), so it stays null until initialize() has run.
     */
    public static SpecialtyRxApp instance;
    /**
     * The {@link RequestQueue} for this application
     */
    public RequestQueue requestQueue;

    /**
     * Holds one RequestQueue per host name. queueForHost fills it lazily, and all access goes
     * through that synchronized method.
     */
    private final Map<String, RequestQueue> hostQueues = new HashMap<>();

    /**
     * Looks up the queue for a host. On the first use of a host it builds a queue from TrustKit's
     * socket factory for that host, so each host's requests use that host's pin configuration. For
     * example, two requests to the same host share one queue, and a request to a second host
     * creates a second queue.
     */
    private synchronized RequestQueue queueForHost(String host) {
        RequestQueue queue = hostQueues.get(host);
        if (queue == null) {
            queue = createRequestQueue(TrustKit.getInstance().getSSLSocketFactory(host));
            hostQueues.put(host, queue);
        }
        return queue;
    }

    /**
     * Constructs a new Volley {@link RequestQueue} from a {@link HurlStack} using the given socket factory.
     *
     * @return The {@link RequestQueue}.
     */
    public RequestQueue createRequestQueue(SSLSocketFactory socketFactory) {
        // The requestQueue field is overwritten on each call, so it holds the queue that was
        // created most recently.
        requestQueue = Volley.newRequestQueue
                (getApplicationContext(), new HurlStack(null, socketFactory));
        Log.d("Volley ", "Created stack with Gallalio SSL socket factory");

        requestQueue.start();
        return requestQueue;
    }

    public AppConfig getUserSettings() {
        return userSettings;
    }

    public LoginResponseAdditionalData getLoginAdditionalData() {
        return loginAdditionalData;
    }

    /**
     * Builds core state: first the token refresh handler, the session flag and the static
     * instance, then remote config, the MFA flag, TokenRefreshService, analytics and the two
     * repeating alarms. initialized is set before the later steps, so onCreate does not call this
     * again even if a later step throws.
     */
    public void initialize() {
        refreshHandler = new Handler(handlerCallback);
        sessionActive = new AtomicBoolean(false);
        instance = this;

        initialized = true;
        sharedPreferencesHelper = RemoteConfigProvider.getInstance(this);
        remoteConfig = sharedPreferencesHelper.getRemoteConfig();
        mfaLoginEnabled = remoteConfig.getBoolean("enable_mfa_login_flow");
        adherenceTracker = new TokenRefreshService(this , PerformanceTracer.getInstance());
        CVSAnalytics.getInstance(this);
        scheduleAdherenceUpdates();
        scheduleTargetFlagCheck();
    }

    /**
     * Uses the NetworkInfo API. It returns true only when an active network exists and reports
     * itself connected; with no active network it returns false.
     */
    public boolean isNetworkConnected() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    public boolean isSessionActive() {
        return sessionActive.get();
    }

    /**
     * Ignores null and any reminder already queued (compared by equals), and sends
     * specialtyrx_action_reminder_available only when a reminder was added. It always returns the
     * queue size after the call.
     */
    public int addReminder(Reminder reminder) {
        if (reminder != null && !reminderQueue.contains(reminder)) {
            SpecialtyRxApp.reminderQueue.offer(reminder);
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("specialtyrx_action_reminder_available"));
        }
        return getReminderCount();
    }

    public int getReminderCount() {
        return reminderQueue.size();
    }

    public Reminder peekReminder() {
        // Returns the head by the comparator's order without removing it, or null when the queue
        // is empty.
        return (Reminder) reminderQueue.peek();
    }

    /**
     * Listens on the local broadcast bus for TrustKit's pin validation reports; the receiver
     * object is created once and then reused.
     */
    public final void registerPinningReceiver() {
        if (pinningFailureReceiver == null) {
            pinningFailureReceiver = new PinningFailureReportBroadcastReceiver();
        }
        LocalBroadcastManager.getInstance(this).registerReceiver(pinningFailureReceiver,
                new IntentFilter(BackgroundReporter.REPORT_VALIDATION_EVENT));
    }

    /**
     * Returns true only if an equal reminder was found and removed.
     */
    public boolean removeReminder(Reminder r) {
        return reminderQueue.remove(r);
    }

    /**
     * Relaunches the launcher activity on top of a cleared task. FLAG_ACTIVITY_NEW_TASK is needed
     * because the activity is started from a non-activity context.
     */
    public final void restartApp() {
        Intent mStartActivity = getBaseContext().getPackageManager()
                .getLaunchIntentForPackage(getBaseContext().getPackageName());
        mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(mStartActivity);
    }

    /**
     * Starts a repeating RTC_WAKEUP alarm that fires now and then every 120000 ms (2 minutes),
     * starting UpdateAdherenceService. Request code 12345 keeps it apart from the target-flag
     * alarm's 23456. Calling this again with the same code and intent replaces the earlier alarm.
     */
    public void scheduleAdherenceUpdates() {
        Intent iUpdateAdherenceService = new Intent(getApplicationContext(), UpdateAdherenceService.class);
        PendingIntent uasPendingIntent;

        // From API 31 a PendingIntent needs an explicit mutability flag, so newer versions get
        // FLAG_IMMUTABLE.
        if (Build.VERSION.SDK_INT >= 31) {
            uasPendingIntent = PendingIntent.getService(this, 12345, iUpdateAdherenceService,PendingIntent.FLAG_IMMUTABLE);
        } else {
            uasPendingIntent = PendingIntent.getService(this, 12345, iUpdateAdherenceService,PendingIntent.FLAG_UPDATE_CURRENT);
        }

        long currentTimeMillis = System.currentTimeMillis();  //get the current time

        // init alarm service
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, currentTimeMillis, 120000, uasPendingIntent);
    }

    /**
     * Replaces any pending logout alarm with one that broadcasts the logout action to
     * BackgroundBroadcastReceiver, with key_status_code -2, 13 minutes from now.
     */
    public void scheduleLogout() {
        Log.d(TAG, "Scheduling logout");

        Intent iLogout = new Intent("com.selvilor.specialtyrx.broadcast.action.logout");
        iLogout.setClass(getInstance(), BackgroundBroadcastReceiver.class);
        iLogout.putExtra("key_status_code", -2);

        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

        //cancel old logout alarm if one is scheduled
        cancelLogoutAlarm(alarmManager);

        //create pending intent to be run when the alarm is fired
        if (Build.VERSION.SDK_INT >= 31) {
            logoutPendingIntent = PendingIntent.getBroadcast(this, logoutRequestCode, iLogout, PendingIntent.FLAG_IMMUTABLE);

        } else {
            logoutPendingIntent = PendingIntent.getBroadcast(this, logoutRequestCode, iLogout, (PendingIntent.FLAG_CANCEL_CURRENT) | (PendingIntent.FLAG_IMMUTABLE));
        }

        // elapsedRealtime counts from boot, including time asleep, so wall-clock changes do not
        // shift the timeout; 780000 ms is 13 minutes. ELAPSED_REALTIME does not wake the device,
        // so if the device is asleep the broadcast waits until it wakes.
        long logoutAlarmTrigger = SystemClock.elapsedRealtime() + 780000L;
        alarmManager.set(AlarmManager.ELAPSED_REALTIME, logoutAlarmTrigger, logoutPendingIntent);
    }

    /**
     * Follows the same pattern as scheduleAdherenceUpdates, but starts CheckTargetFlagService once
     * a day, with the first run immediately.
     */
    public void scheduleTargetFlagCheck() {
        Intent targetFlagIntent = new Intent(getApplicationContext(), CheckTargetFlagService.class);
        PendingIntent targetFlagPendingIntent;

        if (Build.VERSION.SDK_INT >= 31) {
            targetFlagPendingIntent = PendingIntent.getService(this, 23456, targetFlagIntent,PendingIntent.FLAG_IMMUTABLE);
        } else {
            targetFlagPendingIntent = PendingIntent.getService(this, 23456, targetFlagIntent,PendingIntent.FLAG_UPDATE_CURRENT);
        }

        long currentTimeMillis = System.currentTimeMillis();  //get the current time

        // init alarm service
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, currentTimeMillis, AlarmManager.INTERVAL_DAY, targetFlagPendingIntent);
    }

    /**
     * The refresh type is set before the timer restarts. scheduleLogout cancels the old logout
     * alarm before arming a new 13-minute one, so each call pushes the logout back.
     */
    public void resetSessionTimer(int refreshType) {
        adherenceTracker.setRefreshType(refreshType);
        scheduleLogout();
        adherenceTracker.startRefreshTimer();
    }

    public void setLoginResponse(LoginResponse response) {
        loginResponse = response;
    }

    public void setLoginAdditionalData(LoginResponseAdditionalData data) {
        loginAdditionalData = data;
    }

    /**
     * Before caching the list, it records the current time as the last prescription date, or
     * clears that date when r is null.
     */
    public void setPrescriptionList(PrescriptionListResponse r) {
        AppDataStore.getInstance().setLastPrescriptionDate(r == null ? null : new Date());
        prescriptionList = r;
    }

    public void setSessionActive(boolean sessionIsActive) {
        this.sessionActive.set(sessionIsActive);
    }

    public void setUserSettings(AppConfig userSettings) {
        this.userSettings = userSettings;
    }

    /**
     * Unregisters only if a receiver was ever created; the field is kept so that
     * registerPinningReceiver can reuse it.
     */
    public final void unregisterPinningReceiver() {
        if (pinningFailureReceiver != null)

            LocalBroadcastManager.getInstance(this).unregisterReceiver(pinningFailureReceiver);
    }

    public static Context getAppContext() {
        return appContext;
    }

    @Override
    public String getApiKey() {
        return getString(R.string.medallia_token);
    }

    @Override
    public void attachBaseContext(Context base) {
        // MultiDex.install must run here, before any class from a secondary dex is loaded.
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    @Override
    public String getBaseUrl() {
        // Uses the static instance, so these config getters expect initialize() to have already
        // run.
        return instance.getString(R.string.session_replay_envid);
    }

    @Override
    public String getSessionUserId() {
        return instance.getString(R.string.session_replay_subscription_id);
    }

    @Override
    public boolean isDebugEnabled() {
        return false;

    }

    @Override
    public boolean isEnabled() {
        return FeatureFlags.enabledByDefault;
    }

    @Override
    public String getEnvironment() {
        return instance.getString(R.string.session_replay_UID);
    }

    /**
     * Adds the provided {@link Request} to a RequestQueue using the {@link HurlStack}
     * with the socket factory configured for the request's host.
     *
     * @param request Provided {@link Request} to add to the queue
     */
    public void addToRequestQueue(Request request) {
        //set default tag
        request.setTag(SpecialtyRxApp.TAG);

        // A URL that cannot be parsed is only logged. The request is then never queued, so its
        // listeners get no response or error.
        try {
            //add request to request queue
            queueForHost(new URL(request.getUrl()).getHost()).add(request);
        } catch (MalformedURLException mfe) {
            Log.d(SpecialtyRxApp.TAG, mfe.getMessage());
        }
    }

    /**
     * Adds the provided {@link Request} with proposed tag to a RequestQueue using the {@link HurlStack}
     * with the socket factory configured for the request's host.
     *
     * @param request {@link Request} to add to the queue
     * @param tag     The tag to identify the request.
     */
    public void addTaggedRequest(Request request, String tag) {
        //set tag, falling back to the default tag
        request.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        // Uses the same per-host routing as addToRequestQueue; an empty or null tag has already
        // fallen back to TAG.
        try {
            //add request to request queue
            queueForHost(new URL(request.getUrl()).getHost()).add(request);
        } catch (MalformedURLException mfe) {
            Log.d(SpecialtyRxApp.TAG, mfe.getMessage());
        }
    }

    /**
     * Cancel all pending refresh services.
     */
    public void cancelRefreshServices() {
        Log.d(SpecialtyRxApp.TAG, "canceling refresh services");

        // Removes queued messages for each of the refresh types 1 to 4 that handlerCallback
        // accepts, and then cancels the logout alarm.
        refreshHandler.removeMessages(1);
        refreshHandler.removeMessages(3);
        refreshHandler.removeMessages(2);
        refreshHandler.removeMessages(4);

        cancelScheduledLogout();
    }

    /**
     * Cancel the pending prescription request
     */
    public void cancelPendingRequest() {
        // Cancels and forgets the in-flight prescription request; it does nothing when no request
        // is pending.
        if (pendingRequest != null) {
            pendingRequest.cancel();
            pendingRequest = null;
        }
    }

    @Override
    public void onCreate() {
        // The static context and the one-time initialize() run first, then the SDK setup calls.
        // TrustKit is initialized before the pinning receiver that listens for its reports, and it
        // must be ready before queueForHost asks it for a socket factory.
        super.onCreate();
        appContext = this;
        // Skips initialize() if it was already called earlier.
        if (!initialized) {
            initialize();
        }
        CYFMonitor.a();
        CYFMonitor.e(4);
        CYFMonitor.d();
        CYFMonitor.c(this, "SampleCo_Pharmacy_Android");
        AppInitializer.getInstance(this).initializeComponent(CVSSessionReplayInitializer.class);
        SdkEventBus.INSTANCE.addListener((eventName, eventData) -> onSdkEvent(eventName, eventData));
        CvsSdk.INSTANCE.init(this);
        AppInitializer.getInstance(this).initializeComponent(CVSCustomerExperienceInitializer.class);
        CVSAnalytics.getInstance(this).initializeSdk(this);
        AdobeAnalytics.init(getApplicationContext());
        TrustKit.initializeWithNetworkSecurityConfiguration(this);
        registerPinningReceiver();
        updateHandler = new Handler();
        // new Handler() binds to the main looper here. updateRunnable runs at once and then
        // reposts itself every two minutes.
        updateHandler.post(updateRunnable);
        secondaryHandler = new Handler();

        dao = AppDataStore.getInstance();
        dao.putBoolean("secure_message_deeplink", false);
        // Sets the stored flag only when it is not already present.
        if(!dao.hasPermission("android.permission.WRITE_SECURE_SETTINGS")){
            dao.setPermission("android.permission.WRITE_SECURE_SETTINGS" , true);
        }

        //Restart the application if a permission has been revoked
         if(PermissionHelper.isPermissionRevoked(this)) {
             // restartApp launches a new task, but onCreate still continues past this point and
             // updates the launch count.
             Log.d(TAG, TAG+" : Permission Revoked so restarting application");
             restartApp();
         }

        // Reads the stored launch count, pre-increments it and stores it again; for example, a
        // stored 4 becomes 5.
        int launchCount = PreferenceHelper.getLaunchCount(this);
        PreferenceHelper.setLaunchCount(this, ++launchCount);
    }

    @Override
    public void onTerminate() {
        unregisterPinningReceiver();
        super.onTerminate();
    }

    public void cancelScheduledLogout() {
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

        cancelLogoutAlarm(alarmManager);
    }

    /**
     * Cancels only the intent that scheduleLogout stored, then clears it; when none is stored,
     * only the log line runs.
     */
    public void cancelLogoutAlarm(AlarmManager alarmManager) {
        Log.d(TAG, "Canceling previous logout alarm");

        if (logoutPendingIntent != null) {
            alarmManager.cancel(logoutPendingIntent);
            logoutPendingIntent = null;
        }
    }

    public void cancelNotification(long reminderId) {
        SpecialtyRxApp context = SpecialtyRxApp.getInstance();
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(NOTIFICATION_SERVICE);

        if (notificationManager != null) {
            // Uses the same id derivation as the request code in scheduleReminder. Long.hashCode
            // XORs the high and low 32 bits, so id 42 gives 42 and id -1 gives 0.
            int requestCode = Long.valueOf(reminderId).hashCode();
            notificationManager.cancel(requestCode);
        }
    }


    /**
     * schedule medication reminder for passed {@link Intent} at passed {@link Time}.
     *
     * @param intent the {@link Intent} extra should contain at least contain:
     *               <ul>
     *               <li>reminder_id (reminder id)</li>
     *               <li>reminder_frequency (label of the frequency)</li>
     *               </ul>
     * @param time   the {@link Time}
     */
    public void scheduleReminder(Intent intent, Time time) {
        // A missing reminder_id becomes -1, whose hash code 0 is then used as the request code.
        long reminderId = intent.getLongExtra("reminder_id", -1);
        //get frequency
        Reminder.Frequency frequency = Reminder.Frequency.fromLabel(intent.getStringExtra("reminder_frequency"));
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent;

        // FLAG_UPDATE_CURRENT keeps one PendingIntent per reminder id and swaps in the new
        // intent's extras; API 31 and later also need FLAG_IMMUTABLE.
        if (Build.VERSION.SDK_INT >= 31) {
            pendingIntent = PendingIntent.getBroadcast(SpecialtyRxApp.getInstance(),
                    Long.valueOf(reminderId).hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }
        else {
            pendingIntent = PendingIntent.getBroadcast(SpecialtyRxApp.getInstance(),
                    Long.valueOf(reminderId).hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }


        // ONCE sets a single alarm. Any other frequency repeats every frequency.getMillis() from
        // the given time. toMillis(true) ignores the time's daylight-saving field when it
        // converts.
        if (frequency == Reminder.Frequency.ONCE) {
            alarmManager.set(
                    AlarmManager.RTC_WAKEUP,
                    time.toMillis(true),
                    pendingIntent);
        } else {
            alarmManager.setRepeating(
                    AlarmManager.RTC_WAKEUP,
                    time.toMillis(true),
                    frequency.getMillis(),
                    pendingIntent);
        }
    }

    /**
     * Checks whether the app is in the foreground
     *
     * @return true if our app is in the foreground
     */
    public boolean isAppInForeground() {
        // getMyMemoryState fills in the importance of this process. Both foreground and visible
        // count, so a visible but unfocused app also returns true.
        boolean inForeground = false;
        ActivityManager.RunningAppProcessInfo myProcess = new
                ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(myProcess);
        if (myProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND ||
                myProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE) {
            inForeground = true;
        }
        return inForeground;
    }



    /**
     * Getter method for application version name
     *
     * @return Application version name
     */
    public String getAppVersionName() {
        // Returns an empty string if the package lookup fails; versionName itself can be null when
        // the manifest sets none.
        String versionName = "";
        PackageInfo packageInfo = null;
        try {
            packageInfo = getPackageManager().getPackageInfo(
                    getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Caught error while getting app version!", e);
        }
        if (packageInfo != null) {
            versionName = packageInfo.versionName;
        }
        return versionName;
    }


    /**
     * The {@link Handler.Callback} used to receive scheduled token refresh messages.
     */
    public Handler.Callback handlerCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Accepts what values 1 to 4, the same ones cancelRefreshServices removes, logs them
            // and returns true to mark them handled. Any other value is logged at wtf level and
            // left unhandled.
            switch (msg.what) {
                case 1:
                case 2:
                case 3:
                case 4:
                    Log.d(TAG, "Firing scheduled refresh!\nTokenType: " + msg.what);
                    Log.d(TAG, "Firing scheduled refresh!\nforegrounded: " + isAppInForeground());
                    return true;
                default:
                    Log.wtf(TAG, "Token refresh scheduler received unknown token type id: " + msg.what);
                    return false;
            }
        }
    };

    /**
     * Runs five ReminderDatabase2 maintenance steps in order, then reposts itself 120000 ms (2
     * minutes) later on updateHandler. Nothing in this class removes it, so the loop lasts as long
     * as the process.
     */
    public Runnable updateRunnable = new Runnable() {
        @Override
        public void run() {

            Log.d(TAG, "Handler Running to update");
            ReminderDatabase2.getInstance().updateMissedAlertStages();
            ReminderDatabase2.getInstance().markLatestMissedAlerts();
            ReminderDatabase2.getInstance().refreshAlertStages();
            ReminderDatabase2.getInstance().deleteStaleAdherence();
            ReminderDatabase2.getInstance().updateAlertsOnNotify();
            updateHandler.postDelayed(updateRunnable, 120000L);
        }
    };
    /**
     * Getter method for logged in response
     *
     * @return {@link LoginResponse}
     */
    public LoginResponse getLoginResponse() {
        return loginResponse;
    }

    /**
     * Gets the cached prescription list, starting a new request when it is missing or expired
     * @param req the request used to fetch the prescription list
     * @return Returns the PrescriptionListResponse
     */
    public PrescriptionListResponse fetchPrescriptions(final PrescriptionHistoryRequest req) {
        // Returns the cached list unless it is missing or expired. In that case, when a request is
        // given, it cancels any pending request, clears the cache, queues the new request and
        // returns null. For example, with an expired cache and a request, the call returns null
        // and a new request is in flight; with an expired cache and req null, the expired list is
        // returned unchanged.
        if (prescriptionList == null || AppDataStore.getInstance().isPrescriptionExpired()) {
            if (req != null) {
                if (pendingRequest != null) {
                    pendingRequest.cancel();
                    pendingRequest = null;

                }
                prescriptionList = null;
                pendingRequest = VolleyRequestManager.getInstance(this).addRequest(req);
            }
        }
        return prescriptionList;
    }


}
