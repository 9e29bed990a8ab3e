/*
 * Drives the home screen. onCreate reads the login state and remote-config flags, binds the cards,
 * registers four broadcast receivers and starts collecting the balance, refresh-token and logout
 * flows. For a signed-in user, onResume starts the balance fetch, the prescription-history request
 * and the trusted-auth request, whose token leads to the badge-count request, and then redraws the
 * reminder cards. Each result sets one of the visibility flags (refill, past due, upcoming,
 * payment, messaging) and calls updateDividersAndCards, which decides which cards and dividers
 * show. Trace keys such as savedToken, pendingUrl and balanceUrl are stored on the activity so
 * that later callbacks can stop the traces their starters opened.
 */
package com.selvilor.specialtyrx.ui.activities.homemodule

import analytics.AdobeAnalytics
import analytics.AnalyticsAction
import analytics.AnalyticsKey
import analytics.AnalyticsEvent
import analytics.AnalyticsPage
import analytics.AuthState
import analytics.AuthStatusKey
import analytics.PerformanceTracer
import android.annotation.SuppressLint
import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.app.DialogFragment
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.text.Html
import android.text.TextUtils
import android.text.format.Time
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.webkit.CookieManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.ActionBar
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.VolleyLog
import com.android.volley.toolbox.JsonObjectRequest
import com.obvitro.cvschat.CvsChatLibrary
import com.obvitro.cvschat.interfaces.SessionTokenListener
import com.selvilor.specialtyrx.BuildConfig
import com.selvilor.specialtyrx.R
import com.selvilor.specialtyrx.SpecialtyRxApp
import com.selvilor.specialtyrx.analytics.CVSAnalytics
import com.selvilor.specialtyrx.api.models.response.ExpireTokenResponse
import com.selvilor.specialtyrx.api.repository.profile.models.GetBalanceResponseModel
import com.selvilor.specialtyrx.data.dao.AppDataStore
import com.selvilor.specialtyrx.receivers.BackgroundBroadcastReceiver
import com.selvilor.specialtyrx.ui.activities.CreateReminderTypeActivity
import com.selvilor.specialtyrx.ui.activities.ManageRemindersActivity
import com.selvilor.specialtyrx.ui.activities.RefreshViewModel
import com.selvilor.specialtyrx.ui.activities.ReminderDetailActivity
import com.selvilor.specialtyrx.ui.activities.SendFeedbackActivity
import com.selvilor.specialtyrx.ui.activities.TermsAndPrivacyActivity
import com.selvilor.specialtyrx.ui.activities.ViewPrescriptionsActivity
import com.selvilor.specialtyrx.ui.activities.loginmodule.MFALoginActivity
import com.selvilor.specialtyrx.ui.activities.loginmodule.MFALogoutViewModel
import com.selvilor.specialtyrx.utils.ActivityUtils
import com.selvilor.specialtyrx.utils.StoreLocatorUtils
import com.selvilor.specialtyrx.utils.GPSTracker
import com.selvilor.specialtyrx.utils.UiUtils
import com.selvilor.specialtyrx.view.FontableTextView
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import dagger.hilt.android.AndroidEntryPoint
import app.dialogs.BuildConfigDialog
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import app.network3.VolleyRequestManager
import org.apache.commons.lang3.StringEscapeUtils
import app.reminder.Reminder
import request.RequestBodyBuilder
import app.support.ChatAnalytics
import app.support.DeepLinkHandler
import app.support.ErrorCodeParser
import app.support.PermissionHelper
import app.support.RemoteConfigProvider
import app.support.ReminderUtils
import app.support.SyncUtils
import app.util.AppUtil
import org.json.JSONException
import org.json.JSONObject
import java.text.DecimalFormat
import java.util.Collections
import java.util.Date
import kotlin.math.abs

/**
 * Implements View.OnClickListener, so each view registered with setOnClickListener(this) lands in
 * onClick. Implements OnRequestPermissionsResultCallback for the numbered permission requests made
 * by the click, menu and phone handlers.
 */
@AndroidEntryPoint
class HomePageActivity : Hilt_HomePageActivity(), View.OnClickListener,
    ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * populateOverdueLabels appends one formatted start time per grouped reminder to this list on
     * each call.
     */
    private var reminderLabels: ArrayList<String> = ArrayList<String>()
    /**
     * Holds a trace key, not a token. RefreshStateCollector sets it to the v1 or v3 logout URL
     * before calling logout, and onSignOut starts a trace under it. LogoutStateCollector then tags
     * and stops the trace found under this key.
     */
    var savedToken: String? = null
    private var traceKey: String? = null
    /**
     * Trace key for the refresh-token call. The refreshTokenMfa receiver sets it to the MFA base
     * URL plus the v1 or v3 refresh path before it starts the trace. RefreshStateCollector looks
     * the trace up by this key when the result arrives.
     */
    var pendingUrl: String? = null
    /**
     * onActivityResult unregisters installStateListener from appUpdateManager when request 110
     * comes back cancelled, and only when both fields are non-null.
     */
    private var appUpdateManager: AppUpdateManager? = null
    private var installStateListener: InstallStateUpdatedListener? = null
    private var viewPrescriptionsIcon: ImageView? = null
    private var viewOrdersIcon: ImageView? = null
    private var refillPrescriptionsIcon: ImageView? = null
    private var tryMessagingClose: ImageView? = null
    private var accountTypeIcon: ImageView? = null
    private var refillLayout: View? = null
    private var upcomingReminderView: View? = null
    private var pastDueReminderView: View? = null
    private var messageLayout: View? = null
    private var tryMessagingLayout: View? = null
    private var refillAsGuestCard: View? = null
    private var updatesCardsWrapper: View? = null
    private var readyRefillsCount: TextView? = null
    private var newMessageCount: TextView? = null
    private var accountTypeText: TextView? = null
    private var accountBalanceAmount: TextView? = null
    private var accountBalanceDescription: TextView? = null
    private var accountBalanceAmountText: TextView? = null
    private var makePaymentNowAccountBalance: TextView? = null
    private var makePaymentNowBalanceText: TextView? = null
    private var dataStore: AppDataStore? = null
    private var paymentLayout: View? = null
    private var accountBalanceLayout: View? = null
    private var accountTypeLayout: View? = null
    /**
     * updateDividersAndCards reads these flags together; they record what the last results showed.
     * refillSectionVisible comes from updateRefillCard, pastDuePresent and upcomingPresent come
     * from the two bind methods, paymentVisible comes from bindAccountBalance, and
     * messagingVisible comes from updateMessageCountView. The logout success paths reset the
     * refill, messaging and payment flags.
     */
    private var refillSectionVisible = false
    private var pastDuePresent = false
    private var upcomingPresent = false
    private var messagingVisible = false
    private var paymentVisible = false
    private var accountBalanceLoaded = false
    private var updatesCardVisible = false
    /**
     * Set by refreshReminderSection from the reminders not yet notified, and bindPastDueReminder
     * derives pastDuePresent from it. The past-due card's click reads the first element, so it
     * relies on the card showing only while this list is non-empty.
     */
    private var overdueReminders: List<Reminder>? = null
    private var upcomingReminder: Reminder? = null
    /**
     * Set to the current time as the last step of refreshReminderSection.
     */
    private var lastRefreshDate: Date? = null
    /**
     * Starts as the activity's launch intent in onCreate, where a null value skips the card
     * binding. It is later overwritten with the intents for the prescription list and the terms
     * screen before they are started.
     */
    private var launchIntent: Intent? = null
    private var appContext: Context? = null
    /**
     * One of the two gates checked by dispatchDashboardTrack. AccountBalanceCollector sets it once
     * the balance trace is stopped, and clearDashboardTracking resets it on logout.
     * volleySuccessListener also checks it before clearing the stored login token.
     */
    private var cookieFlagEnabled = false
    private var isAuthenticated = false
    private var secureChatEnabled = false
    /**
     * Holds the login token, not a device identifier. onCreate copies loginToken into it; a null
     * token becomes the text "null" through toString. RefreshStateCollector replaces it with the
     * new access token, and onResume writes it back into loginToken for signed-in users.
     */
    private var deviceId = ""
    private var badgeCountReceiver: BroadcastReceiver? = null
    /**
     * True from the moment sendTrustedAuthRequest queues its request until a listener or error
     * handler of the trusted-auth or badge-count chain resets it. It is public so the nested
     * listener classes can change it.
     */
    var isTrustedCall = false
    /**
     * Trace key for the balance fetch, set in onResume just before fetchBalance.
     * AccountBalanceCollector reads it to tag and stop that trace, so both sides see the same
     * value only if it is not changed in between.
     */
    private var balanceUrl: String? = null
    /**
     * Set by the refresh-token receiver to its fixed trace key each time a broadcast arrives.
     */
    private var tokenRefreshKey: String? = null

    // Dashboard page-load trace is stopped once all of these are set
    private var dashboardTracDataFetch = false
    /**
     * The trusted-auth error listener sets this flag and then calls trackDashboardIfReady. That
     * method stops the page-load trace only when the other four flags are also true.
     */
    private var dashboardTracKeyWebVisible = false
    private var dashboardTracKeyManageRem = false
    private var dashboardTracKeyConversion = false
    private var dashboardTracKeyMakeaPayment = false

    private var nonFepContactLayout: LinearLayout? = null
    private var fepContactLayout: RelativeLayout? = null
    private var nonFepPhoneView: FontableTextView? = null
    private var nonFepTttyView: FontableTextView? = null
    private var fepLineTwoPhoneView: FontableTextView? = null
    private var fepLineFourPhoneView: FontableTextView? = null
    /**
     * Comes from the "imp_cookie_flag" remote-config value; it is false when remote config is
     * unavailable.
     */
    private var impCookieEnabled = false
    /**
     * Public so that RefreshStateCollector, the logout receiver and onSignOut can call logout on
     * it. registerObservers collects its logoutState into LogoutStateCollector with a !!, so
     * onCreate must assign it before that call.
     */
    var mfaLogoutViewModel: MFALogoutViewModel? = null
    private var refreshViewModel: RefreshViewModel? = null
    private var remoteConfigHelper: RemoteConfigProvider? = null
    private var remoteConfig: FirebaseRemoteConfig? = null
    private var appStatusHelper: VolleyRequestManager? = null
    private var tokenStatusReceiver: BroadcastReceiver? = null
    private var logoutReceiver: BroadcastReceiver? = null
    private var refreshTokenReceiver: BroadcastReceiver? = null
    /**
     * Starts as true. onCreate replaces it with the "enable_mfa_login_flow" remote-config value,
     * and each sign-in click reads that value again; it is false when remote config is missing.
     * The branches in this class that test it open the same login screen either way.
     */
    private var mfaLoginEnabled = true
    /**
     * Chooses between the v3 and v1 service paths. The refresh receiver uses it for the refresh
     * URL, and RefreshStateCollector uses it for the logout URL.
     */
    private var newLoginErrorEnabled = false

    /**
     * Created on first access. That is collectHomeState at the end of onCreate, unless a
     * refreshTokenMfa broadcast arrives first. ViewModelProvider returns the same instance for
     * this activity across configuration changes.
     */
    private val homeViewModel: HomePageViewModel by lazy {
        ViewModelProvider(this).get(HomePageViewModel::class.java)
    }

    /**
     * After a non-null response, redraws the signed-out state. It zeroes the stored unread count
     * and, when cookieFlagEnabled is set, clears the login token and the app's login response. It
     * then locks the three teardrop icons, hides the refill card and resets the refill, messaging,
     * payment and balance flags. A null response only hides the progress indicator. The trace is
     * looked up by traceKey but stopped under savedToken.
     */
    private val volleySuccessListener = Response.Listener { expireTokenResponse: ExpireTokenResponse? ->
        showProgress(false)
        if (expireTokenResponse != null) {
            Log.d("HomePageActivity", "EDIT${expireTokenResponse.statusDesc}")
            Log.d("LogoutSuccess", " Success, navigating to home screen")
            showProgress(false)
            Log.e("Signout@@@@@", "Signout")
            PerformanceTracer.getInstance().getTrace(traceKey)?.apply {
                this.putAttribute("messageStatus", expireTokenResponse.statusDesc)
                this.putAttribute("ResponseCode", "0000")
                PerformanceTracer.getInstance().stopTrace(savedToken)
            }
            dataStore!!.setInt(getString(R.string.unread_message_count), 0)
            if (cookieFlagEnabled) {
                dataStore!!.loginToken = ""
                SpecialtyRxApp.getInstance().setLoginResponse(null)
            }

            findViewById<View>(R.id.sign_in_layout)!!.visibility = View.VISIBLE
            refillPrescriptionsIcon!!.setImageResource(R.drawable.refill_prescription_teardrop_locked)
            viewOrdersIcon!!.setImageResource(R.drawable.view_orders_teardrop_locked)
            viewPrescriptionsIcon!!.setImageResource(R.drawable.view_prescriptions_teardrop_locked)
            refillLayout!!.visibility = View.GONE
            refillSectionVisible = false
            messagingVisible = false
            paymentVisible = false
            accountBalanceLoaded = false
            dataStore!!.setSectionLoaded("Account Balance", false)
            updateFepVisibility()
        }
    }

    /**
     * Collects the error's message, its response body decoded as UTF-8 and its HTTP status for the
     * log. Missing parts keep the placeholders "no message", "no network message" and -1. When a
     * trace exists under traceKey, it is tagged with the parsed error code (when one parses) and
     * then stopped.
     */
    private val volleyErrorListener = Response.ErrorListener { error: VolleyError? ->
        showProgress(false)
        var message = "no message"
        var networkMessage = "no network message"
        var networkCode = -1
        if (error != null) {
            PerformanceTracer.getInstance().getTrace(traceKey)?.apply {
                val errorCode = ErrorCodeParser.parse(error.message)
                if (errorCode != null) {
                    this.putAttribute("ResponseCode", errorCode.code.toString())
                }
                PerformanceTracer.getInstance().stopTrace(traceKey)
            }

            if (error.message != null) {
                message = error.message!!
            }
            if (error.networkResponse != null) {
                if (error.networkResponse.data != null) {
                    networkMessage = String(error.networkResponse.data, Charsets.UTF_8)
                }
                networkCode = error.networkResponse.statusCode
            }
        }
        Log.d(" HomePageActivity@@@@", "Received error:\n" +
                "\n\tmessage:\t$message" +
                "\n\tnetworkMessage\t$networkMessage" +
                "\n\tnetworkCode\t$networkCode")
        Log.d("HomePageActivity@@@", "Volley error$error")
    }

    private val phoneClickListener = View.OnClickListener { v ->
        var callIntent: Intent? = null
        when (v.id) {
            R.id.contact_us_line2_phone -> if (!PermissionHelper.hasPermission(this, Manifest.permission.CALL_PHONE)) {
                PermissionHelper.requestPermission(this, Manifest.permission.CALL_PHONE, 25)
            } else {
                callIntent = Intent(
                    Intent.ACTION_DIAL,
                    Uri.parse("tel:" + getString(R.string.fep_phone_number))
                )
            }
            R.id.contact_us_line4_phone -> if (!PermissionHelper.hasPermission(this, Manifest.permission.CALL_PHONE)) {
                PermissionHelper.requestPermission(this, Manifest.permission.CALL_PHONE, 26)
            } else {
                callIntent = Intent(
                    Intent.ACTION_DIAL,
                    Uri.parse("tel:" + getString(R.string.fep_tty_phone_number))
                )
            }
            R.id.non_fep_phone -> if (!PermissionHelper.hasPermission(this, Manifest.permission.CALL_PHONE)) {
                PermissionHelper.requestPermission(this, Manifest.permission.CALL_PHONE, 13)
            } else {
                callIntent = Intent(
                    Intent.ACTION_DIAL,
                    Uri.parse("tel:" + getString(R.string.phone_number))
                )
            }
            R.id.tty_text_non_fep -> if (!PermissionHelper.hasPermission(this, Manifest.permission.CALL_PHONE)) {
                PermissionHelper.requestPermission(this, Manifest.permission.CALL_PHONE, 24)
            } else {
                callIntent = Intent(
                    Intent.ACTION_DIAL,
                    Uri.parse("tel:" + getString(R.string.tty_phone_number))
                )
            }
        }
        // callIntent stays null when a permission request was made or the view id matched no
        // branch, so nothing starts in those cases.
        if (callIntent != null) {
            startActivity(callIntent)
        }
    }

    /**
     * Walks every reminder of every group from ReminderUtils and formats its start time in the
     * device's current time zone.
     */
    private fun populateOverdueLabels() {
        val groupedReminders = ReminderUtils.getRemindersGroupedByKey()
        for (entry in groupedReminders.entries) {
            // This cast is unchecked: a group value that is not an ArrayList of Reminder throws
            // ClassCastException here.
            val reminders = entry.value as ArrayList<Reminder>
            for (reminder in reminders) {
                val time = reminder.startTime
                time.switchTimezone(Time.getCurrentTimezone())
                // The %l field is a space-padded 12-hour hour. A start of 21:05 becomes " 9:05
                // PM", and 09:05 becomes " 9:05 AM".
                val label = time.format("%l:%M %p")
                reminderLabels.add(label)
            }
        }
    }

    /**
     * Sends the click event first, then chooses a locator. The native locator opens when the
     * stored "key_show_new_storelocator" text is present and does not parse as true; otherwise the
     * web locator opens. Any exception falls back to the web locator, including one thrown by the
     * debug print when dataStore is null.
     */
    private fun openStoreLocator() {
        val map = HashMap<String, String>()
        map["store locator source "] = "Home "
        CVSAnalytics.getInstance(this).trackEvent("Button Click: Store Locator", map)

        try {
            println("Check key_show_new_storelocator " + dataStore!!.getString("key_show_new_storelocator"))
            // parseBoolean is true only for "true" in any letter case. So "false", "no" or an
            // empty value open the native locator, while "TRUE" or a missing key open the web
            // locator.
            if (dataStore != null &&
                dataStore!!.getString("key_show_new_storelocator") != null &&
                !java.lang.Boolean.parseBoolean(dataStore!!.getString("key_show_new_storelocator"))) {
                StoreLocatorUtils.openFindStore(
                    this@HomePageActivity, true, ""
                )
            } else {
                loadWebStoreLocator()
            }
        } catch (e: Exception) {
            loadWebStoreLocator()
            Log.e(TAG, "Exception in loadStoreLocator", e)
        }
    }

    /**
     * Opens the web store locator from the enabled "StoreLocator" component of type 2, with the
     * app's parameters and, when known, the location. Without that component nothing opens.
     */
    private fun loadWebStoreLocator() {
        // The tracker is stopped right after the two coordinates are read. A coordinate of exactly
        // 0.0 is later treated as no location.
        val locationHelper = GPSTracker(this)
        val latitude = locationHelper.latitude
        val longitude = locationHelper.longitude
        locationHelper.stopUsingGPS()
        var url = ""
        val settings = (application as SpecialtyRxApp).getUserSettings()
        if (settings != null) {
            for (item in settings.getComponents()) {
                // The loop does not stop at a match, so the last enabled StoreLocator component of
                // type 2 supplies the URL.
                if (item.isEnabled() && item.getName().equals("StoreLocator", ignoreCase = true) && item.getType() == 2) {
                    url = item.getUrl()
                }
            }
        } else {
            showOkErrorDialog("Could not load configuration")
        }
        // Without a URL the method returns. This happens when settings were missing, after the
        // error dialog, or when no component matched.
        if (TextUtils.isEmpty(url)) {
            return
        }
        var queryParams = "?env=" + getString(R.string.env_name) + "&apikey=" + getString(R.string.fast_api_key)
        // Signed-in users get the web channel and their token ID. Guests get whatever
        // appendApiCredentials adds to the query string.
        queryParams = if (isAuthenticated) {
            queryParams + "&channel=Web_MobAnd&tokenId=" + dataStore!!.tokenId
        } else {
            StoreLocatorUtils.appendApiCredentials(queryParams)
        }
        queryParams += "&mode=App&abalf=y&mobileAppStyle=true&parentHost=Home"
        // Both coordinates must be non-zero. A reading of latitude 40.7 and longitude 0.0 adds no
        // location, while 40.7 and -74.0 adds "&latitude=40.7&longitude=-74.0".
        if (abs(latitude) > 0.0 && abs(longitude) > 0.0) {
            queryParams += "&latitude=$latitude&longitude=$longitude"
        }
        if (UiUtils.isShowTargetFlagSet(this)) {
            queryParams += "&tSwitch=true"
        }
        StoreLocatorUtils.openFindStore(this, false, url + queryParams)
    }

    /**
     * Refreshes which reminder is shown in the home screen
     */
    fun refreshReminderSection() {
        // The unchecked cast assumes ReminderUtils returns a list of Reminder. This list drives
        // the past-due card.
        @Suppress("UNCHECKED_CAST")
        overdueReminders = ReminderUtils.getUnnotifiedReminders() as List<Reminder>
        @Suppress("UNCHECKED_CAST")
        val reminders = ReminderUtils.reminders as MutableList<Reminder>?
        if (reminders != null && !reminders.isEmpty()) {
            // findNextReminder takes the first qualifying entry, so the list must be sorted by due
            // time before the call. The sort reorders the list returned by ReminderUtils in place.
            Collections.sort(reminders, ReminderUtils.dueTimeComparator)
            findNextReminder(reminders)
        } else {
            // With no reminders, both flags and the upcoming reminder are cleared.
            // bindPastDueReminder still recomputes pastDuePresent from overdueReminders during the
            // redraw below.
            upcomingPresent = false
            pastDuePresent = false
            upcomingReminder = null
        }
        // Binds the past-due and upcoming cards from the fields set above, then redraws the card
        // layout.
        updateDividersAndCards()
        lastRefreshDate = Date()
    }

    /**
     * Sends the trusted authentication request when the user is signed in.
     */
    fun refreshUserSession() {
        dataStore!!.getString("key_user_name")
        // Only a signed-in user starts the trusted-auth request, whose token then feeds the
        // badge-count request and the message card. Both the badge-count receiver and onResume
        // come here.
        if (isAuthenticated) {
            sendTrustedAuthRequest()
        }
    }

    /**
     * Each welcome string becomes a pair whose two parts are the same text. For example, ["Refill
     * help"] gives [("Refill help", "Refill help")], and an empty resource array gives an empty
     * list.
     */
    fun buildLiveChatOptions(context: Context): List<Pair<String, String>> {
        val options = ArrayList<Pair<String, String>>()
        val welcomeOptions = context.resources.getStringArray(R.array.livechat_welcome_options)
        for (option in welcomeOptions) {
            options.add(option to option)
        }
        return options
    }

    /**
     * Expects the list sorted by due time. The first recurring reminder is taken whatever its
     * time, while a one-time reminder qualifies only if it starts after now. When nothing
     * qualifies, upcomingReminder stays null. For [ONCE at 08:00 already past, DAILY at 07:00],
     * the daily reminder is chosen.
     */
    fun findNextReminder(remindersForExpensionHomeScreen: List<Reminder>) {
        val time = Time()
        time.setToNow()
        time.switchTimezone(Time.getCurrentTimezone())
        upcomingReminder = null
        val total = remindersForExpensionHomeScreen.size
        for (i in 0 until total) {
            val reminder = remindersForExpensionHomeScreen[i]
            if (reminder.frequency != Reminder.Frequency.ONCE) {
                upcomingReminder = reminder
                return
            }
            // Time.compare is positive when the reminder's start is later than the current time.
            if (Time.compare(reminder.startTime, time) > 0) {
                upcomingReminder = reminder
                return
            }
        }
    }

    /**
     * The pattern keeps exactly two decimals: 12.5 gives "12.50", 0.0 gives "0.00" and 1234.567
     * gives "1234.57". The decimal separator follows the default locale.
     */
    fun formatBalance(accountBalance: Double): String {
        val f = DecimalFormat("0.00")
        return f.format(accountBalance)
    }

    /**
     * Starts the activity with request code 0, which onActivityResult handles as a reminder
     * result. A null intent throws at the !!.
     */
    fun startActivityWithTransition(intent: Intent?) {
        startActivityForResult(intent!!, 0)
        overridePendingTransition(R.anim.slide_up, R.anim.do_nothing)
    }

    /**
     * Posts the app and device fields, together with the stored login token, to
     * trustedAuthenticate. On a "0000" response, MessageCountListener passes the returned token ID
     * to getSecureChatMessageCount; a failure re-enables the message card instead. While the call
     * is in flight, isTrustedCall is true and the message card is disabled. messageLayout must
     * already be bound by onCreate.
     */
    fun sendTrustedAuthRequest(): Unit {
        val trustedHost = SpecialtyRxApp.getInstance()
            .getString(R.string.host_api_secure_chat_base_url)
        val url = "$trustedHost/secureChat/1.0/trustedAuthenticate"
        val params = HashMap<String, String>()
        params["apiKey"] = getString(R.string.api_key)
        params["appName"] = "SPL_APP"
        params["channelName"] = "MOBILE"
        params["lineOfBusiness"] = "Specialty"
        params["deviceType"] = "AND_MOBILE"
        params["deviceToken"] = "7777"
        params["deviceID"] = UiUtils.getAndroidId(this)
        params["tokenID"] = dataStore!!.loginToken

        val requestBody = RequestBodyBuilder(params).build()
        Log.d(TAG, "URL getMessageCount: $url")

        // The trace is keyed by the URL. MessageCountListener and the error listener below stop it
        // under the same URL.
        PerformanceTracer.getInstance().startTrace(url)

        // The listener reads responseMetaData.statusCode and compares it with "0000". On success
        // it reads responsePayloadData.tokenID; otherwise it logs statusCode and statusDesc. The
        // URL doubles as the trace name.
        val listener = MessageCountListener(
            "responseMetaData",
            "statusCode",
            "0000",
            "responsePayloadData",
            "tokenID",
            url,
            this,
            "statusDesc"
        )

        // On failure, the trace is stopped, the web-visible dashboard flag is set and the
        // dashboard check runs. The message card and the menu are then restored.
        val errorListener = Response.ErrorListener { error ->
            if (error != null) {
                val errorCode = ErrorCodeParser.parse(error.message)
                if (errorCode != null) {
                    val trace = PerformanceTracer.getInstance().getTrace(url)
                    trace?.putAttribute("ResponseCode", errorCode.code.toString())
                }
            }
            PerformanceTracer.getInstance().stopTrace(url)
            dashboardTracKeyWebVisible = true
            trackDashboardIfReady()
            VolleyLog.d(TAG, "!@#\$%^&*()Error: " + error.message)
            isTrustedCall = false
            messageLayout!!.isEnabled = true
            invalidateOptionsMenu()
        }

        val jsonObjectRequest: Request<*> = JsonPostRequest(
            url,
            requestBody,
            listener,
            errorListener
        )

        // One attempt with a 60-second timeout: there are zero retries, so the backoff multiplier
        // has no effect.
        jsonObjectRequest.setRetryPolicy(DefaultRetryPolicy(60000, 0, 1.0f))
        isTrustedCall = true
        messageLayout!!.isEnabled = false
        invalidateOptionsMenu()
        Log.e("trusted call", "called")
        SpecialtyRxApp.getInstance().addToRequestQueue(jsonObjectRequest)
    }

    /**
     * Opens the signed-in refill web page from the enabled "personlizeRefill" type-2 component,
     * adding the login token and, when both coordinates are non-zero, the location. When settings
     * are missing, it shows an error dialog and then falls through to the native prescription
     * list, because the URL stays empty.
     */
    private fun openRefillWebFlow() {
        val locationHelper = GPSTracker(this)
        val latitude = locationHelper.latitude
        val longitude = locationHelper.longitude
        var refillUrl = ""
        // The last matching component wins, because the loop does not break.
        if ((application as SpecialtyRxApp).getUserSettings() != null) {
            val components = (application as SpecialtyRxApp).getUserSettings().getComponents()
            if (components.size > 0) {
                for (item in components) {
                    if (item.isEnabled() && item.getName().equals(
                            "personlizeRefill",
                            ignoreCase = true
                        ) && item.getType() == 2
                    ) {
                        refillUrl = item.getRef()
                    }
                }
            }
        } else {
            showOkErrorDialog("Could not load configuration")
        }
        locationHelper.stopUsingGPS()
        if (!TextUtils.isEmpty(refillUrl)) {
            val refillParams =
                "?env=" + getString(R.string.env_name) + "&apikey=" + getString(R.string.fast_api_key) + "&channel=Web_MobAnd&tokenId="
            // As in the store locator, both coordinates must be non-zero for the location to be
            // sent.
            val locationParams = if (abs(latitude) > 0.0 && abs(longitude) > 0.0) {
                ("&abalf=y&mobileAppStyle=true&parentHost=Home&latitude=" + latitude
                        + "&longitude=" + longitude)
            } else {
                "&abalf=y&mobileAppStyle=true&parentHost=Home"
            }
            // For a component ref R, the result is
            // R?env=E&apikey=K&channel=Web_MobAnd&tokenId=T&abalf=y&mobileAppStyle=true&parentHost=Home.
            // The coordinates follow when known, and &tSwitch=true is appended when the target
            // flag is set.
            val refillWebUrl = refillUrl + refillParams + AppDataStore.getInstance().loginToken + locationParams
            startWebBasedActivity(
                if (UiUtils.isShowTargetFlagSet(this)) "$refillWebUrl&tSwitch=true" else refillWebUrl,
                getString(R.string.manage_presc_page_name)
            )
        } else {
            // Without a refill URL, the app's own prescription list opens in its refill flow.
            launchIntent = Intent(this, ViewPrescriptionsActivity::class.java)
            val bundle = Bundle()
            bundle.putInt("extra_flow_type", 1)
            launchIntent!!.putExtras(bundle)
            startActivity(launchIntent)
        }
    }

    /**
     * The location-free form of openRefillWebFlow. onRequestPermissionsResult uses it when coarse
     * location is denied for codes 14 and 15. It builds the same URL without coordinates and falls
     * back to the same native list.
     */
    private fun openRefillFallbackFlow() {
        var refillUrl = ""
        if ((application as SpecialtyRxApp).getUserSettings() != null) {
            val components = (application as SpecialtyRxApp).getUserSettings().getComponents()
            if (components.size > 0) {
                for (item in components) {
                    if (item.isEnabled() && item.getName().equals(
                            "personlizeRefill",
                            ignoreCase = true
                        ) && item.getType() == 2
                    ) {
                        refillUrl = item.getRef()
                    }
                }
            }
        } else {
            showOkErrorDialog("Could not load configuration")
        }
        if (!TextUtils.isEmpty(refillUrl)) {
            val refillParams =
                "?env=" + getString(R.string.env_name) + "&apikey=" + getString(R.string.fast_api_key) + "&channel=Web_MobAnd&tokenId="
            val refillWebUrl = (refillUrl + refillParams + AppDataStore.getInstance().loginToken
                    + "&abalf=y&mobileAppStyle=true&parentHost=Home")
            startWebBasedActivity(
                if (UiUtils.isShowTargetFlagSet(this)) "$refillWebUrl&tSwitch=true" else refillWebUrl,
                getString(R.string.manage_presc_page_name)
            )
        } else {
            launchIntent = Intent(this, ViewPrescriptionsActivity::class.java)
            val bundle = Bundle()
            bundle.putInt("extra_flow_type", 1)
            launchIntent!!.putExtras(bundle)
            startActivity(launchIntent)
        }
    }

    /**
     * Opens the guest refill page from the enabled "GuestRefill" type-2 component. Unlike the
     * signed-in flows, the URL carries no token and uses abalf=n. Nothing opens when no component
     * matches, since there is no native fallback here.
     */
    fun startGuestRefillWeb() {
        val locationHelper = GPSTracker(this)
        val latitude = locationHelper.latitude
        val longitude = locationHelper.longitude
        var refillUrl = ""
        if ((application as SpecialtyRxApp).getUserSettings() != null) {
            val components = (application as SpecialtyRxApp).getUserSettings().getComponents()
            if (components.size > 0) {
                for (item in components) {
                    if (item.isEnabled() && item.getName().equals(
                            "GuestRefill",
                            ignoreCase = true
                        ) && item.getType() == 2
                    ) {
                        refillUrl = item.getRef()
                    }
                }
            }
        } else {
            showOkErrorDialog("Could not load configuration")
        }
        locationHelper.stopUsingGPS()
        // The deep-link event is sent only when a page was actually opened.
        var event: String? = null
        if (!TextUtils.isEmpty(refillUrl)) {
            val refillParams =
                "?env=" + getString(R.string.env_name) + "&apikey=" + getString(R.string.fast_api_key) + "&channel=Web_MobAnd"
            // With a ref R and known coordinates, the URL reads
            // R?env=E&apikey=K&channel=Web_MobAnd&mobileAppStyle=true&parentHost=Home&abalf=n&latitude=..&longitude=...
            val refillWebUrl = refillUrl + refillParams + if (abs(latitude) > 0.0 && abs(longitude) > 0.0) {
                ("&mobileAppStyle=true&parentHost=Home&abalf=n&latitude=" + latitude
                        + "&longitude=" + longitude)
            } else {
                "&mobileAppStyle=true&parentHost=Home&abalf=n"
            }
            startWebBasedActivity(
                if (UiUtils.isShowTargetFlagSet(this)) "$refillWebUrl&tSwitch=true" else refillWebUrl,
                "Refill prescriptions only"
            )
            event = "Button Click: Home|Guest Refill Start"
        }
        if (event != null) {
            CVSAnalytics.getInstance(this)
                .sendDeeplinkEvent(event)
        }
    }

    /**
     * The same as startGuestRefillWeb, without reading the location. It is used when the guest's
     * location request (code 16) is denied.
     */
    fun startGuestRefillFallback() {
        var refillUrl = ""
        if ((application as SpecialtyRxApp).getUserSettings() != null) {
            val components = (application as SpecialtyRxApp).getUserSettings().getComponents()
            if (components.size > 0) {
                for (item in components) {
                    if (item.isEnabled() && item.getName().equals(
                            "GuestRefill",
                            ignoreCase = true
                        ) && item.getType() == 2
                    ) {
                        refillUrl = item.getRef()
                    }
                }
            }
        } else {
            showOkErrorDialog("Could not load configuration")
        }
        var event: String? = null
        if (!TextUtils.isEmpty(refillUrl)) {
            val refillParams =
                "?env=" + getString(R.string.env_name) + "&apikey=" + getString(R.string.fast_api_key) + "&channel=Web_MobAnd"
            val refillWebUrl = refillUrl + refillParams + "&mobileAppStyle=true&parentHost=Home&abalf=n"
            startWebBasedActivity(
                if (UiUtils.isShowTargetFlagSet(this)) "$refillWebUrl&tSwitch=true" else refillWebUrl,
                "Refill prescriptions only"
            )
            event = "Button Click: Home|Guest Refill Start"
        }
        if (event != null) {
            CVSAnalytics.getInstance(this)
                .sendDeeplinkEvent(event)
        }
    }

    fun openSecureMessaging() {
        ActivityUtils.launchSecureChat(this)
    }

    /**
     * Each broadcast with this receiver's action starts a trace under the fixed key. When the
     * intent carries a ResponseCode extra, the trace is tagged with it (plus messageStatus when
     * present) and stopped. Without ResponseCode the trace is left running.
     */
    fun registerTokenRefreshReceiver() {
        refreshTokenReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                tokenRefreshKey = "specialty/refreshToken"
                PerformanceTracer.getInstance().startTrace(tokenRefreshKey ?: "specialty/refreshToken")
                val trace = PerformanceTracer.getInstance().getTrace(tokenRefreshKey ?: "specialty/refreshToken")
                val responseCode: String? = intent.getStringExtra("ResponseCode")
                if (responseCode != null) {
                    trace?.putAttribute("ResponseCode", responseCode)
                    val messageStatus: String? = intent.getStringExtra("messageStatus")
                    if (messageStatus != null) {
                        trace.putAttribute("messageStatus", messageStatus)
                    }
                    Log.e("messageStatus@@@@@@", intent.getStringExtra("messageStatus").toString())
                    trace.stop()
                }
            }
        }
        // Registering the receiver.
        val intentFilter = IntentFilter()
        intentFilter.addAction("firebasetrash")
        // RECEIVER_NOT_EXPORTED limits the receiver to broadcasts from this app. The four register
        // methods are called only from onCreate when the launch intent is present, and onDestroy
        // unregisters whichever were registered.
        ContextCompat.registerReceiver(this, refreshTokenReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED)
    }

    /**
     * A "logout" broadcast calls logout on the MFA logout view model. The outcome arrives through
     * LogoutStateCollector.
     */
    fun registerLogoutReceiver() {
        logoutReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                Log.e("Broadcast&@@@@", "Broadcast")
                mfaLogoutViewModel?.logout()
            }
        }
        val intentFilter = IntentFilter()
        intentFilter.addAction("logout")
        ContextCompat.registerReceiver(this, logoutReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED)
    }

    /**
     * A "refreshTokenMfa" broadcast builds the refresh URL, starts its trace and asks the home
     * view model for a new token. pendingUrl must be set before fetchRefreshToken, because
     * RefreshStateCollector reads it to stop the trace.
     */
    fun registerRefreshMfaReceiver() {
        tokenStatusReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                Log.e("Broadcast&@@@@", "Broadcast")
                if (newLoginErrorEnabled) {
                    pendingUrl = SpecialtyRxApp.getInstance().getString(R.string.host_api_mfa_base_url) + getString(R.string.refresh_api_service_v3_url)
                } else {
                    pendingUrl = SpecialtyRxApp.getInstance().getString(R.string.host_api_mfa_base_url) + getString(R.string.refresh_api_service_v1_url)
                }
                PerformanceTracer.getInstance().startTrace(pendingUrl)
                homeViewModel.fetchRefreshToken()
            }
        }
        val intentFilter = IntentFilter()
        intentFilter.addAction("refreshTokenMfa")
        ContextCompat.registerReceiver(this, tokenStatusReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED)
    }

    /**
     * A "BADGE_COUNT" broadcast reruns refreshUserSession, which restarts the trusted-auth and
     * badge-count chain for a signed-in user.
     */
    fun registerBadgeCountReceiver() {
        badgeCountReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                refreshUserSession()
            }
        }
        // Registering the receiver.
        val intentFilter = IntentFilter()
        intentFilter.addAction("BADGE_COUNT")
        ContextCompat.registerReceiver(this, badgeCountReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED)
    }

    /**
     * Starts the chat library for a logged-in user when the "enable_lp_chat" flag is on. It wires
     * the login, availability, session-token, URL, analytics, logout, close and minimize callbacks
     * before launching. Any exception is caught and discarded, including a null remote config
     * hitting the !!, so a failure leaves the screen without chat and without a log. onResume
     * calls this each time appContext is set.
     */
    fun initLiveChat(context: Context) {
        try {
            if (dataStore != null && dataStore!!.isLoggedIn) {
                if (remoteConfig!!.getBoolean("enable_lp_chat")) {
                    ChatAnalytics.trackChatHomepage()
                    val instance = CvsChatLibrary
                    instance.setLoggedInCheck(ContextCheck(context))
                    // The library checks chat availability through this lambda, which reads the
                    // login state again at each call.
                    instance.setChatAvailableCheck {
                        dataStore!!.isLoggedIn
                    }
                    instance.setSessionTokenCallback(SessionTokenInjector)
                    instance.setUrlCallback { url: String ->
                        DeepLinkHandler.handle(application as SpecialtyRxApp, this@HomePageActivity, url)
                    }
                    instance.setAnalyticsManager(ChatAnalytics)
                    instance.setLogoutAction {
                        ActivityUtils.signOutAutomatically(this@HomePageActivity)
                    }
                    instance.setOnCloseAction(EnableFlag)
                    instance.setOnMinimizeAction(DisableFlag)

                    val allowedSmartActions = ArrayList<String>()
                    allowedSmartActions.add("speciality_mobile_entry_point")
                    // The cast requires chatRootView to be a RelativeLayout. Any other type
                    // throws, and the catch below swallows the exception.
                    val parentLayout = findViewById<View>(R.id.chatRootView) as RelativeLayout
                    val triageDeepLinks = HashMap<String, String>()
                    // The integer resource is passed to the library as a float margin.
                    val margin = resources.getInteger(R.integer.chat_bottom_margin).toFloat()
                    instance.launchChat(
                        this, context.getString(R.string.live_chat_app_installed_id),
                        context.getString(R.string.live_chat_account_id),
                        context.getString(R.string.apigee_consumer_key),
                        context.getString(R.string.host_agp_base_url),
                        context.getString(R.string.host_agp_base_url) + instance.getLiveChatEndpoint(
                            context
                        ), context.getString(R.string.specialty_livechat_title), this, null,
                        allowedSmartActions, context.getString(R.string.chat_welcome_message),
                        buildLiveChatOptions(context), parentLayout, true, margin, triageDeepLinks,
                        R.drawable.ic_chat, R.style.CVSChatStyles
                    )
                }
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Copies a reminder's id, type, frequency, adherence and group timestamp into the intent, so
     * the reminder must not be null. The start time is switched to UTC for reminder_time and back
     * to the device zone for reminder_text. A daily 21:05 reminder therefore gets reminder_text of
     * the form "<frequency label> @  9:05 PM".
     */
    fun putReminderExtras(target: Intent, reminder: Reminder?) {
        reminder!!
        target.putExtra("adherence", reminder.adherencePercentage)
        target.putExtra("reminder_id", reminder.reminderId)
        target.putExtra("reminder_type", reminder.type.label)
        target.putExtra("reminder_frequency", reminder.frequency.label)
        target.putExtra("group_id", reminder.timestamp)
        val eventTime = reminder.startTime
        // switchTimezone changes the Time object in place. That is why the time is switched back
        // to the device zone right after the UTC string is taken.
        eventTime.switchTimezone("Z")
        target.putExtra("reminder_time", eventTime.toString())
        eventTime.switchTimezone(Time.getCurrentTimezone())
        target.putExtra(
            "reminder_text",
            reminder.frequency.label + " @ " + eventTime.format("%l:%M %p")
        )
    }

    /**
     * Stops the dashboard page-load trace once all five flags are true, then clears them. The same
     * set of results therefore cannot stop the trace twice.
     */
    fun trackDashboardIfReady() {
        if (dashboardTracDataFetch && dashboardTracKeyWebVisible && dashboardTracKeyManageRem && dashboardTracKeyConversion && dashboardTracKeyMakeaPayment) {
            PerformanceTracer.getInstance().stopTrace("android_spec_dashboard_pageload")
            dashboardTracDataFetch = false
            dashboardTracKeyWebVisible = false
            dashboardTracKeyManageRem = false
            dashboardTracKeyConversion = false
            dashboardTracKeyMakeaPayment = false
        }
    }

    /**
     * The collection runs in lifecycleScope and is cancelled with the activity. Refresh results go
     * to RefreshStateCollector.
     */
    fun collectHomeState() {
        lifecycleScope.launch {
            homeViewModel.refreshTokenStateFlow.collect(RefreshStateCollector(this@HomePageActivity))
        }
    }

    /**
     * Returns one of three names: authenticated, unauthenticated returning user, or
     * unauthenticated first open. dataStore must be set before an unauthenticated call.
     */
    override fun getScreenName(): String {
        if (isAuthenticated) {
            return "HM: Home screen - authenticated"
        }
        return if (dataStore!!.isReturningUser) "HM: Home screen - unauthenticated - non-first app open"
        else "HM: Home screen - unauthenticated - first app open"
    }

    /**
     * Sends the toll-free call action, with login and registration states chosen by the same
     * three-way split the page views use. onRequestPermissionsResult calls it when CALL_PHONE is
     * granted for code 13.
     */
    fun trackLoginStateEvent() {
        val map = HashMap<String, Any>()
        if (isAuthenticated) {
            map[AnalyticsKey.CVS_LOGIN_STATE.getName()] = AnalyticsPage.CVS_LOGIN_STATE.getName()
            map[AnalyticsKey.CVS_REGISTRATION_STATE.getName()] = AnalyticsPage.CVS_REGISTRATION_STATE.getName()
        } else if (dataStore!!.isReturningUser) {
            map[AnalyticsKey.CVS_LOGIN_STATE.getName()] = AnalyticsPage.CVS_NOT_LOGIN_STATE.getName()
            map[AnalyticsKey.CVS_REGISTRATION_STATE.getName()] = AnalyticsPage.CVS_REGISTRATION_STATE.getName()
        } else {
            map[AnalyticsKey.CVS_LOGIN_STATE.getName()] = AnalyticsPage.CVS_NOT_LOGIN_STATE.getName()
            map[AnalyticsKey.CVS_REGISTRATION_STATE.getName()] = AnalyticsPage.CVS_UN_REGISTRATION_STATE.getName()
        }
        map[AnalyticsKey.CVS_PLATFORM.getName()] = AnalyticsPage.CVS_PLATFORM.getName()
        map[AnalyticsKey.CVS_INTERACTION_DETAIL.getName()] = AnalyticsPage.HOME_CALL_US_TOLL_FREE.getName()
        val formStart = AnalyticsPage.FORM_START_1
        map[AnalyticsKey.CVS_INTERACTIONS.getName()] = formStart.getName()
        map[AnalyticsKey.CVS_STORE_CALL.getName()] = formStart.getName()
        AdobeAnalytics.trackAction(AnalyticsAction.ACTION_HOME_CALL_US_TOLL_FREE.getValue(), map)
    }

    /**
     * Builds the home-page state for analytics. For a signed-in user, it adds the login method and
     * the success marker once per login, because key_login_success is set back to false after
     * being read. It adds the patient ID only when the "enable_sensitive_data" feature is on and
     * the ID is non-blank.
     */
    fun trackHomePageView() {
        val map = HashMap<String, Any>()
        map[AnalyticsKey.CVS_PAGE.getName()] = AnalyticsPage.CVS_HOME_PAGE.getName()
        if (isAuthenticated) {
            map[AnalyticsKey.CVS_LOGIN_STATE.getName()] = AnalyticsPage.CVS_LOGIN_STATE.getName()
            if (dataStore!!.isLoginSuccess) {
                if (dataStore!!.isTouchLogin) {
                    map[AnalyticsKey.CVS_LOGIN_METHOD.getName()] = AnalyticsPage.LOGIN_METHOD_STANDARD.getName()
                } else {
                    map[AnalyticsKey.CVS_LOGIN_METHOD.getName()] = AnalyticsPage.LOGIN_METHOD_TOUCH.getName()
                }
                map[AnalyticsKey.CVS_LOGIN_SUCCESS.getName()] = AnalyticsPage.FORM_START_1.getName()
                dataStore!!.putBoolean("key_login_success", false)
            }
            map[AnalyticsKey.CVS_REGISTRATION_STATE.getName()] = AnalyticsPage.CVS_REGISTRATION_STATE.getName()
            val store = dataStore
            if (store != null && store.isFeatureEnabled("enable_sensitive_data")) {
                var patientId: String? = null
                // An exception while reading the patient ID leaves it null, so the key is simply
                // left out.
                try {
                    patientId = store.patientId
                } catch (e: Throwable) {
                }
                if (patientId != null && !patientId.isBlank()) {
                    map[AnalyticsKey.CVS_PATIENT_ID.getName()] = patientId
                }
            }
            map[AnalyticsKey.CVS_USER_TYPE.getName()] = AnalyticsPage.CVS_SPECIALTY_USER.getName()
        } else if (dataStore!!.isReturningUser) {
            map[AnalyticsKey.CVS_LOGIN_STATE.getName()] = AnalyticsPage.CVS_NOT_LOGIN_STATE.getName()
            map[AnalyticsKey.CVS_REGISTRATION_STATE.getName()] = AnalyticsPage.CVS_REGISTRATION_STATE.getName()
        } else {
            map[AnalyticsKey.CVS_LOGIN_STATE.getName()] = AnalyticsPage.CVS_NOT_LOGIN_STATE.getName()
            map[AnalyticsKey.CVS_REGISTRATION_STATE.getName()] = AnalyticsPage.CVS_UN_REGISTRATION_STATE.getName()
        }
        map[AnalyticsKey.CVS_PLATFORM.getName()] = AnalyticsPage.CVS_PLATFORM.getName()
        val subsection = AnalyticsPage.CVS_PLATFORM_SUBSECTION
        map[AnalyticsKey.CVS_SUBSECTION1.getName()] = subsection.getName()
        map[AnalyticsKey.CVS_SUBSECTION2.getName()] = subsection.getName()
        map[AnalyticsKey.CVS_SUBSECTION3.getName()] = subsection.getName()
        map[AnalyticsKey.CVS_SUBSECTION4.getName()] = subsection.getName()
        map[AnalyticsKey.CVS_PAGE_DETAIL.getName()] = AnalyticsPage.CVS_HOME_PAGE_DETAIL.getName()
        AdobeAnalytics.trackState(AnalyticsEvent.HOME_PAGE.getName(), map)
    }

    /**
     * Privacy-page state: the same login split as the home page, with the patients subsection and
     * the privacy page names.
     */
    fun trackPrivacyPageView() {
        val map = HashMap<String, Any>()
        if (isAuthenticated) {
            map[AnalyticsKey.CVS_LOGIN_STATE.getName()] = AnalyticsPage.CVS_LOGIN_STATE.getName()
            map[AnalyticsKey.CVS_REGISTRATION_STATE.getName()] = AnalyticsPage.CVS_REGISTRATION_STATE.getName()
        } else if (dataStore!!.isReturningUser) {
            map[AnalyticsKey.CVS_LOGIN_STATE.getName()] = AnalyticsPage.CVS_NOT_LOGIN_STATE.getName()
            map[AnalyticsKey.CVS_REGISTRATION_STATE.getName()] = AnalyticsPage.CVS_REGISTRATION_STATE.getName()
        } else {
            map[AnalyticsKey.CVS_LOGIN_STATE.getName()] = AnalyticsPage.CVS_NOT_LOGIN_STATE.getName()
            map[AnalyticsKey.CVS_REGISTRATION_STATE.getName()] = AnalyticsPage.CVS_UN_REGISTRATION_STATE.getName()
        }
        map[AnalyticsKey.CVS_PLATFORM.getName()] = AnalyticsPage.CVS_PLATFORM.getName()
        val patients = AnalyticsPage.CVS_PLATFORM_PATIENTS
        map[AnalyticsKey.CVS_SUBSECTION1.getName()] = patients.getName()
        map[AnalyticsKey.CVS_SUBSECTION2.getName()] = patients.getName()
        map[AnalyticsKey.CVS_SUBSECTION3.getName()] = patients.getName()
        map[AnalyticsKey.CVS_SUBSECTION4.getName()] = patients.getName()
        val privacy = AnalyticsPage.CVS_PRIVACY
        map[AnalyticsKey.CVS_PAGE.getName()] = privacy.getName()
        map[AnalyticsKey.CVS_PAGE_DETAIL.getName()] = AnalyticsPage.CVS_PRIVACY_PAGE.getName()
        AdobeAnalytics.trackState(privacy.getName(), map)
    }

    /**
     * Reminder-alert state, sent by reminderIntentHandled when the launch intent carries a full
     * set of reminder extras.
     */
    fun trackReminderAlertPageView() {
        val map = HashMap<String, Any>()
        map[AnalyticsKey.CVS_PAGE.getName()] = AnalyticsPage.CVS_HOME_REMINDER_ALERT.getName()
        if (isAuthenticated) {
            map[AnalyticsKey.CVS_LOGIN_STATE.getName()] = AnalyticsPage.CVS_LOGIN_STATE.getName()
            map[AnalyticsKey.CVS_REGISTRATION_STATE.getName()] = AnalyticsPage.CVS_REGISTRATION_STATE.getName()
        } else if (dataStore!!.isReturningUser) {
            map[AnalyticsKey.CVS_LOGIN_STATE.getName()] = AnalyticsPage.CVS_NOT_LOGIN_STATE.getName()
            map[AnalyticsKey.CVS_REGISTRATION_STATE.getName()] = AnalyticsPage.CVS_REGISTRATION_STATE.getName()
        } else {
            map[AnalyticsKey.CVS_LOGIN_STATE.getName()] = AnalyticsPage.CVS_NOT_LOGIN_STATE.getName()
            map[AnalyticsKey.CVS_REGISTRATION_STATE.getName()] = AnalyticsPage.CVS_UN_REGISTRATION_STATE.getName()
        }
        map[AnalyticsKey.CVS_PLATFORM.getName()] = AnalyticsPage.CVS_PLATFORM.getName()
        val patients = AnalyticsPage.CVS_PLATFORM_PATIENTS
        map[AnalyticsKey.CVS_SUBSECTION1.getName()] = patients.getName()
        map[AnalyticsKey.CVS_SUBSECTION2.getName()] = patients.getName()
        map[AnalyticsKey.CVS_SUBSECTION3.getName()] = patients.getName()
        map[AnalyticsKey.CVS_SUBSECTION4.getName()] = patients.getName()
        map[AnalyticsKey.CVS_PAGE_DETAIL.getName()] = AnalyticsPage.CVS_HOME_REMINDER_ALERT_PAGE_DETAIL.getName()
        AdobeAnalytics.trackState(AnalyticsEvent.REMINDER_ALERT.getName(), map)
    }

    /**
     * Feedback-page state, sent from onClick just before the feedback screen opens.
     */
    fun trackFeedbackPageView() {
        val map = HashMap<String, Any>()
        if (isAuthenticated) {
            map[AnalyticsKey.CVS_LOGIN_STATE.getName()] = AnalyticsPage.CVS_LOGIN_STATE.getName()
            map[AnalyticsKey.CVS_REGISTRATION_STATE.getName()] = AnalyticsPage.CVS_REGISTRATION_STATE.getName()
        } else if (dataStore!!.isReturningUser) {
            map[AnalyticsKey.CVS_LOGIN_STATE.getName()] = AnalyticsPage.CVS_NOT_LOGIN_STATE.getName()
            map[AnalyticsKey.CVS_REGISTRATION_STATE.getName()] = AnalyticsPage.CVS_REGISTRATION_STATE.getName()
        } else {
            map[AnalyticsKey.CVS_LOGIN_STATE.getName()] = AnalyticsPage.CVS_NOT_LOGIN_STATE.getName()
            map[AnalyticsKey.CVS_REGISTRATION_STATE.getName()] = AnalyticsPage.CVS_UN_REGISTRATION_STATE.getName()
        }
        map[AnalyticsKey.CVS_PLATFORM.getName()] = AnalyticsPage.CVS_PLATFORM.getName()
        val patients = AnalyticsPage.CVS_PLATFORM_PATIENTS
        map[AnalyticsKey.CVS_SUBSECTION1.getName()] = patients.getName()
        map[AnalyticsKey.CVS_SUBSECTION2.getName()] = patients.getName()
        map[AnalyticsKey.CVS_SUBSECTION3.getName()] = patients.getName()
        map[AnalyticsKey.CVS_SUBSECTION4.getName()] = patients.getName()
        val feedback = AnalyticsPage.CVS_FEEDBACK
        map[AnalyticsKey.CVS_PAGE.getName()] = feedback.getName()
        map[AnalyticsKey.CVS_PAGE_DETAIL.getName()] = AnalyticsPage.CVS_FEEDBACK_PAGE.getName()
        AdobeAnalytics.trackState(feedback.getName(), map)
    }

    /**
     * Builds a tracking request URL from the analytics host, suite ID, library version and
     * marketing-cloud identifier, and only logs it. onCreate runs this on a background
     * HandlerThread.
     */
    fun logForeseeAdobeValue() {
        val fsLink = StringBuilder().append("https://")
            .append(getString(R.string.adobe_url)).append("/b/ss/")
            .append(getString(R.string.adobe_suitid)).append("/1/JAVA-")
            .append(AdobeAnalytics.getVersion()).append("/s42842851508936?AQB=1&mid=")
            .append(AdobeAnalytics.getMarketingCloudIdentifier()).append("&AQE=1")
        Log.d(TAG, "setForeseeAdobeCPPValue ::: $fsLink")
    }

    /**
     * Request 0 comes from startActivityWithTransition. RESULT_OK passes the returned extras on
     * unchanged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 0) {
            if (resultCode == Activity.RESULT_OK) {
                UiUtils.handleMissedReminder(this@HomePageActivity, data!!.extras)
            } else if (resultCode == 1) {
                // Result code 1 first copies the "reason" text and the "Other" flag into the
                // extras. Both branches require data to be non-null.
                val missedReminderExtras = data!!.extras
                missedReminderExtras!!.putString("reason", data.getStringExtra("reason"))
                missedReminderExtras.putBoolean("Other", data.getBooleanExtra("Other", false))
                UiUtils.handleMissedReminder(this@HomePageActivity, missedReminderExtras)
            }
        }
        // A cancelled request 110 stops listening for install state and sets the shared
        // updateInstalled flag.
        if (requestCode == 110 && resultCode == Activity.RESULT_CANCELED) {
            if (appUpdateManager != null && installStateListener != null) {
                appUpdateManager!!.unregisterListener(installStateListener!!)
            }
            updateInstalled = true
        }
    }

    /**
     * Branches for screens that open directly set target, which is started once at the end.
     * Branches that open web pages or ask for a permission start their own work and leave target
     * null.
     */
    override fun onClick(view: View) {
        var target: Intent? = null
        when (view.id) {
            // Account card. A signed-out user goes to login. A signed-in user gets the payments
            // page when an enabled "MakePayment" type-2 component exists; the URL comes from the
            // base URL and payments suffix, not from the component, and a payments cookie is set
            // first. The click event is sent in both cases, labelled by whether the "Account Type"
            // section is hidden, a flag that bindAccountBalance sets when a balance is due.
            R.id.account_type_layout -> {
                if (!isAuthenticated) {
                    target = Intent(this, MFALoginActivity::class.java)
                    PerformanceTracer.getInstance().startTrace("android_spec_loginscreen_pageload")
                } else {
                    var paymentURL = ""
                    if ((application as SpecialtyRxApp).getUserSettings() != null) {
                        val components =
                            (application as SpecialtyRxApp).getUserSettings().getComponents()
                        if (components != null && components.size > 0) {
                            for (item in components) {
                                if (item.isEnabled() && item.getName()
                                        .equals(
                                            "MakePayment",
                                            ignoreCase = true
                                        ) && item.getType() == 2
                                ) {
                                    paymentURL =
                                        getString(R.string.apigee_base_url) + getString(R.string.ngx_payments_suffix)
                                    CookieManager.getInstance().setCookie(".rx-portal.example", "paymentsv2=V2")
                                }
                            }
                        }
                    } else {
                        showOkErrorDialog("Could not load configuration")
                    }
                    if (!TextUtils.isEmpty(paymentURL)) {
                        // The query string follows the fragment, so the result reads like
                        // P#/payments/account-balance/?env=E&apikey=K&channel=Web_MobAnd&tokenId=T&abalf=y&mobileAppStyle=true&parentHost=Home.
                        var paymentWebURL = "$paymentURL#/payments/account-balance/"
                        val paymentParams =
                            "?env=" + getString(R.string.env_name) + "&apikey=" + getString(R.string.fast_api_key) + "&channel=Web_MobAnd&tokenId="
                        val tokenID = AppDataStore.getInstance().loginToken
                        paymentWebURL =
                            (paymentWebURL + paymentParams + tokenID + "&abalf=y"
                                    + "&mobileAppStyle=true&parentHost=Home")
                        startWebBasedActivity(
                            if (UiUtils.isShowTargetFlagSet(this)) "$paymentWebURL&tSwitch=true" else paymentWebURL,
                            getString(R.string.payment_page_name)
                        )
                    }
                }
                val paymentEventMap = HashMap<String, String>()
                if (dataStore!!.isSectionHidden("Account Type")) paymentEventMap["Button"] =
                    "Make a Payment" else paymentEventMap["Button"] = "Payment History"
                CVSAnalytics.getInstance(this)
                    .trackEvent("Button Click: Home|Account Balance", paymentEventMap)
                view.id
            }

            R.id.manage_reminders -> target = Intent(
                view.context,
                ManageRemindersActivity::class.java
            )

            R.id.new_reminder -> target = Intent(
                view.context,
                CreateReminderTypeActivity::class.java
            )

            // More than one past-due reminder opens the full list. Exactly one opens its detail
            // screen with the notification flag and the extras from putReminderExtras. The list
            // must be non-null and non-empty, which updateDividersAndCards ensures by showing the
            // card only when pastDuePresent is set.
            R.id.pastDueReminder -> {
                val overdueReminders = overdueReminders
                if (overdueReminders!!.size > 1) {
                    target = Intent(view.context, ManageRemindersActivity::class.java)
                } else {
                    target = Intent(view.context, ReminderDetailActivity::class.java)
                    target.putExtra("reminder_name", overdueReminders[0].title)
                    target.putExtra("reminder_type", overdueReminders[0].type)
                    target.putExtra("from_notification", true)
                    target.putExtra("reminder_id", overdueReminders[0].reminderId)
                    putReminderExtras(target, overdueReminders[0])
                }
            }

            // Payment card: sends the "Make a Payment Now" event, then opens login or the payments
            // page as the account card does. Afterwards it sends a second event labelled by the
            // "Account Type" section state.
            R.id.payment_layout -> {
                val paymentEventMap = HashMap<String, String>()
                paymentEventMap["Button"] = "Make a Payment Now"
                CVSAnalytics.getInstance(this)
                    .trackEvent("Button Click: Home|Account Balance", paymentEventMap)

                if (!isAuthenticated) {
                    target = Intent(this, MFALoginActivity::class.java)
                    PerformanceTracer.getInstance().startTrace("android_spec_loginscreen_pageload")
                } else {
                    var paymentURL = ""
                    if ((application as SpecialtyRxApp).getUserSettings() != null) {
                        val components =
                            (application as SpecialtyRxApp).getUserSettings().getComponents()
                        if (components.size > 0) {
                            for (item in components) {
                                if (item.isEnabled() && item.getName()
                                        .equals("MakePayment", ignoreCase = true) && item.getType() == 2
                                ) {
                                    paymentURL =
                                        getString(R.string.apigee_base_url) + getString(R.string.ngx_payments_suffix)
                                    CookieManager.getInstance().setCookie(".rx-portal.example", "paymentsv2=V2")
                                }
                            }
                        }
                    } else {
                        showOkErrorDialog("Could not load configuration")
                    }
                    if (!TextUtils.isEmpty(paymentURL)) {
                        var paymentWebURL = "$paymentURL#/payments/account-balance/"
                        val paymentParams =
                            "?env=" + getString(R.string.env_name) + "&apikey=" + getString(R.string.fast_api_key) + "&channel=Web_MobAnd&tokenId="
                        val tokenID = AppDataStore.getInstance().loginToken
                        paymentWebURL =
                            (paymentWebURL + paymentParams + tokenID + "&abalf=y"
                                    + "&mobileAppStyle=true&parentHost=Home")
                        startWebBasedActivity(
                            if (UiUtils.isShowTargetFlagSet(this)) "$paymentWebURL&tSwitch=true" else paymentWebURL,
                            this.getString(R.string.payment_page_name)
                        )
                    }
                }

                val paymentEventMapr = HashMap<String, String>()
                if (dataStore!!.isSectionHidden("Account Type")) paymentEventMapr["Button"] =
                    "Make a Payment" else paymentEventMapr["Button"] = "Payment History"
                CVSAnalytics.getInstance(this)
                    .trackEvent("Button Click: Home|Account Balance", paymentEventMapr)
                view.id
            }

            // Refill card. Signed-out users go to login. Without coarse location, the request uses
            // code 14, whose result opens the web or fallback refill page. With the permission,
            // the refill trace starts and the web flow opens.
            R.id.refillLayout -> {
                if (!isAuthenticated) {
                    target = Intent(this, MFALoginActivity::class.java)
                    PerformanceTracer.getInstance().startTrace("android_spec_loginscreen_pageload")
                } else if (!PermissionHelper.hasPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    PermissionHelper.requestPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION, 14)
                } else {
                    PerformanceTracer.getInstance().startTrace("android_spec_refills_pageload_angular")
                    openRefillWebFlow()
                }
                view.id
            }

            // Sends the sign-in status with the click, then follows the same three steps as the
            // refill card, including request code 14.
            R.id.refillPrescriptions -> {
                AppDataStore.getInstance()
                val paymentEventMapr = HashMap<String, String>()
                if (isAuthenticated) paymentEventMapr["status"] =
                    "Signed in" else paymentEventMapr["status"] = "Not Signed In"
                CVSAnalytics.getInstance(this)
                    .trackEvent("Button Click: Home|Refill Prescriptions", paymentEventMapr)
                if (!isAuthenticated) {
                    if (mfaLoginEnabled) {
                        target = Intent(this, MFALoginActivity::class.java)
                        PerformanceTracer.getInstance().startTrace("android_spec_loginscreen_pageload")
                    } else {
                        target = Intent(this, MFALoginActivity::class.java)
                        PerformanceTracer.getInstance().startTrace("android_spec_loginscreen_pageload")
                    }
                } else if (!PermissionHelper.hasPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    PermissionHelper.requestPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION, 14)
                } else {
                    PerformanceTracer.getInstance().startTrace("android_spec_refills_pageload_angular")
                    openRefillWebFlow()
                }
                view.id
            }

            // Guest card: asks for coarse location with code 16 when it is missing; otherwise
            // starts the guest trace and opens the guest page.
            R.id.refill_as_guest_card -> {
                if (!PermissionHelper.hasPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    PermissionHelper.requestPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION, 16)
                } else {
                    PerformanceTracer.getInstance().startTrace("android_spec_refills_pageload_angular_guest")
                    startGuestRefillWeb()
                }
            }

            R.id.send_feedback -> {
                trackFeedbackPageView()
                target = Intent(view.context, SendFeedbackActivity::class.java)
                target.putExtra("static_content_layout_id", R.layout.send_feedback)
                target.putExtra("static_content_title_id", R.string.send_feedback)
            }

            R.id.terms_and_privacy -> {
                target = Intent(
                    view.context,
                    TermsAndPrivacyActivity::class.java
                )
                trackPrivacyPageView()
            }

            // updateDividersAndCards shows this card only when upcomingPresent is set, and
            // bindUpcomingReminder sets that flag only for a non-null reminder.
            R.id.upcomingReminder -> {
                target = Intent(view.context, ReminderDetailActivity::class.java)
                target.putExtra("reminder_name", upcomingReminder!!.title)
                target.putExtra("reminder_type", upcomingReminder!!.type)
                putReminderExtras(target, upcomingReminder)
            }

            // Orders button. Signed-out users go to login. Otherwise the URL comes from the last
            // enabled "personlizeOrder" type-2 component, falling back to the base URL plus the
            // mobile orders path when that component's ref is empty. The URL then gets the token
            // and, when known, the location.
            R.id.viewOrders -> {
                if (!isAuthenticated) {
                    target = Intent(this, MFALoginActivity::class.java)
                    PerformanceTracer.getInstance().startTrace("android_spec_loginscreen_pageload")
                } else {
                    var viewOrderUrl = ""
                    val locationHelper = GPSTracker(this)
                    val latitude = locationHelper.latitude
                    val longitude = locationHelper.longitude
                    if ((application as SpecialtyRxApp).getUserSettings() != null) {
                        val components =
                            (application as SpecialtyRxApp).getUserSettings().getComponents()
                        if (components != null && components.size > 0) {
                            viewOrderUrl = ""
                            for (item in components) {
                                if (item.isEnabled() && item.getName()
                                        .equals(
                                            "personlizeOrder",
                                            ignoreCase = true
                                        ) && item.getType() == 2
                                ) {
                                    viewOrderUrl = item.getRef()
                                    if (viewOrderUrl.isEmpty() || viewOrderUrl == "") {
                                        viewOrderUrl =
                                            getString(R.string.apigee_base_url) + "/pharmacy/-/mobile/orders"
                                    }
                                }
                            }
                        }
                    } else {
                        showOkErrorDialog("Could not load configuration")
                    }
                    locationHelper.stopUsingGPS()
                    if (!TextUtils.isEmpty(viewOrderUrl)) {
                        val orderParams =
                            "?env=" + getString(R.string.env_name) + "&apikey=" + getString(R.string.fast_api_key) + "&channel=Web_MobAnd&tokenId="
                        val locationParams =
                            if (abs(latitude) > 0.0 && abs(longitude) > 0.0) {
                                ("&abalf=y&mobileAppStyle=true&parentHost=Home"
                                        + "&latitude=" + latitude
                                        + "&longitude=" + longitude)
                            } else {
                                "&abalf=y&mobileAppStyle=true&parentHost=Home"
                            }
                        viewOrderUrl =
                            viewOrderUrl + orderParams + AppDataStore.getInstance().loginToken + locationParams
                        startWebBasedActivity(
                            if (UiUtils.isShowTargetFlagSet(this)) "$viewOrderUrl&tSwitch=true" else viewOrderUrl,
                            this.getString(R.string.title_view_orders)
                        )
                    }
                }
            }

            // Sends the deep-link event, then routes like the refill card but asks for the
            // permission with code 15.
            R.id.viewPrescriptions -> {
                CVSAnalytics.getInstance(applicationContext)
                    .sendDeeplinkEvent("Home_ViewRxButton")
                if (!isAuthenticated) {
                    target = Intent(this@HomePageActivity, MFALoginActivity::class.java)
                    PerformanceTracer.getInstance().startTrace("android_spec_loginscreen_pageload")
                } else if (!PermissionHelper.hasPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    PermissionHelper.requestPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION, 15)
                } else {
                    PerformanceTracer.getInstance().startTrace("android_spec_refills_pageload_angular")
                    openRefillWebFlow()
                }
            }

            // Opens the reminder list with show_progress set.
            R.id.viewProgress -> {
                target = Intent(view.context, ManageRemindersActivity::class.java)
                target.putExtra("show_progress", true)
            }
        }

        if (target != null) startActivity(target)
    }

    /**
     * The order of steps matters. The login and remote-config flags are read before the layout is
     * set, the view models are obtained before registerObservers collects from mfaLogoutViewModel,
     * and the card views are bound before onResume touches them. When the launch intent is null,
     * view binding, listeners and receivers are skipped, but the contact views, observers and
     * refresh collector are still set up.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val appDataStore = AppDataStore.getInstance()
        dataStore = appDataStore
        // In this class, isAuthenticated is assigned only here, on logout success and in
        // onDestroy, so for this instance it reflects the login state seen at creation until a
        // logout.
        isAuthenticated = appDataStore != null && appDataStore.isLoggedIn
        secureChatEnabled = dataStore != null && dataStore!!.isSecureChatEnabled
        deviceId = dataStore?.loginToken.toString()
        remoteConfigHelper = RemoteConfigProvider.getInstance(this)
        remoteConfig = remoteConfigHelper?.remoteConfig
        // Each of these flags is false when remote config is unavailable.
        impCookieEnabled = remoteConfig != null && remoteConfig!!.getBoolean("imp_cookie_flag")
        mfaLoginEnabled = remoteConfig != null && remoteConfig!!.getBoolean("enable_mfa_login_flow")
        newLoginErrorEnabled = remoteConfig != null && remoteConfig!!.getBoolean("isNewErrorForLogin")

        // The dashboard page-load trace starts only for a signed-in user; trackDashboardIfReady is
        // what stops it.
        if (isAuthenticated) {
            PerformanceTracer.getInstance().startTrace("android_spec_dashboard_pageload")
        }
        // The layout must be set before the toolbar and card lookups below.
        setMainContainerRootContent(R.layout.homepage_layout)
        setNavEnabled(true)

        val toolbar = findViewById<View>(R.id.toolbar) as Toolbar
        toolbar.logo = ResourcesCompat.getDrawable(
            resources,
            R.drawable.logo_reg_white,
            null
        )
        toolbar.setLogoDescription(R.string.logo_description)
        setSupportActionBar(toolbar)
        val actionBar: ActionBar = supportActionBar!!
        actionBar.setDisplayShowTitleEnabled(false)
        toolbar.logo
        appStatusHelper = VolleyRequestManager.getInstance(this)
        mfaLogoutViewModel = ViewModelProvider(this).get(MFALogoutViewModel::class.java)
        refreshViewModel = ViewModelProvider(this).get(RefreshViewModel::class.java)
        launchIntent = intent
        // A null launch intent only logs. The card views, listeners and receivers that the else
        // branch sets up are then left unset.
        if (launchIntent == null) {
            Log.e(TAG, "Intent is null in homepage")
        } else {
            dataStore = AppDataStore.getInstance()

            getFastComponents(dataStore, false)

            // The flag is read from remote config again at each click.
            findViewById<View>(R.id.sign_in_layout)!!.setOnClickListener {
                mfaLoginEnabled = remoteConfig != null && remoteConfig!!.getBoolean("enable_mfa_login_flow")
                if (mfaLoginEnabled) {
                    PerformanceTracer.getInstance().startTrace("android_spec_loginscreen_pageload")
                    startActivity(Intent(this@HomePageActivity, MFALoginActivity::class.java))
                } else {
                    PerformanceTracer.getInstance().startTrace("android_spec_loginscreen_pageload")
                    startActivity(Intent(this@HomePageActivity, MFALoginActivity::class.java))
                }
            }

            //homepage cards icons
            refillPrescriptionsIcon = findViewById<View>(R.id.refillPrescriptionsIcon) as ImageView
            viewOrdersIcon = findViewById<View>(R.id.viewOrdersIcon) as ImageView
            viewPrescriptionsIcon = findViewById<View>(R.id.viewPrescriptionsIcon) as ImageView

            //fonts
            appContext = this@HomePageActivity
            val sendFeedback = findViewById<View>(R.id.send_feedback) as TextView
            val fontStyle = UiUtils.FontFace.REGULAR
            sendFeedback.typeface = UiUtils.loadTypeface(appContext, fontStyle)
            (findViewById<View>(R.id.terms_and_privacy) as TextView).typeface =
                UiUtils.loadTypeface(appContext, fontStyle)

            //home page cards layout
            updatesCardsWrapper = findViewById(R.id.updates_cards_wrapper)
            // messageLayout is bound here. sendTrustedAuthRequest, the listeners and
            // updateMessageCountView all dereference it with !!.
            messageLayout = findViewById(R.id.messageLayout)
            newMessageCount = messageLayout?.findViewById<View>(R.id.new_message_count) as TextView
            newMessageCount!!.typeface = UiUtils.loadTypeface(appContext, fontStyle)
            refillLayout = findViewById(R.id.refillLayout)
            readyRefillsCount = refillLayout?.findViewById<View>(R.id.ready_refills_count) as TextView
            readyRefillsCount!!.typeface = UiUtils.loadTypeface(appContext, fontStyle)
            pastDueReminderView = findViewById(R.id.pastDueReminder)
            upcomingReminderView = findViewById(R.id.upcomingReminder)
            refillAsGuestCard = findViewById(R.id.refill_as_guest_card)
            tryMessagingLayout = findViewById(R.id.try_messaging_layout)
            tryMessagingClose =
                tryMessagingLayout?.findViewById<View>(R.id.try_messaging_close) as ImageView
            (findViewById<View>(R.id.try_messaging_text_1) as TextView).text =
                Html.fromHtml(getString(R.string.try_messaging_text_1))

            val viewProgressLayout = findViewById<View>(R.id.viewProgress) as LinearLayout
            val manageRemindersLayout = findViewById<View>(R.id.manage_reminders) as LinearLayout
            val newReminderLayout = findViewById<View>(R.id.new_reminder) as LinearLayout
            val viewOrdersLayout = findViewById<View>(R.id.viewOrders) as LinearLayout
            val refillPrescriptionLayout = findViewById<View>(R.id.refillPrescriptions) as LinearLayout
            val viewPrescriptionsLayout = findViewById<View>(R.id.viewPrescriptions) as LinearLayout

            //Account balance module
            paymentLayout = findViewById(R.id.payment_layout)
            paymentLayout?.setOnClickListener(this)

            accountBalanceLayout = findViewById(R.id.account_balance_layout)
            accountTypeLayout = findViewById(R.id.account_type_layout)
            accountTypeLayout?.setOnClickListener(this)

            accountTypeIcon = findViewById<View>(R.id.icon_account_type) as ImageView
            accountTypeText = findViewById<View>(R.id.account_type_text) as TextView
            accountBalanceAmount = findViewById<View>(R.id.account_balance_amount) as TextView
            makePaymentNowAccountBalance = findViewById<View>(R.id.make_payment_now_account_balance) as TextView
            makePaymentNowBalanceText = findViewById(R.id.make_payment_now_balance_text)
            accountBalanceDescription = findViewById<View>(R.id.account_balance_description) as TextView
            accountBalanceAmountText = findViewById(R.id.account_balance_amount_text)

            newReminderLayout.setOnClickListener(this)
            manageRemindersLayout.setOnClickListener(this)
            viewProgressLayout.setOnClickListener(this)
            viewOrdersLayout.setOnClickListener(this)
            refillPrescriptionLayout.setOnClickListener(this)
            viewPrescriptionsLayout.setOnClickListener(this)
            refillLayout?.setOnClickListener(this)
            pastDueReminderView?.setOnClickListener(this)
            upcomingReminderView?.setOnClickListener(this)
            refillAsGuestCard?.setOnClickListener(this)
            findViewById<View>(R.id.send_feedback)!!.setOnClickListener(this)
            findViewById<View>(R.id.terms_and_privacy)!!.setOnClickListener(this)
            // Opens the adherence dialog when the launch intent carries reminder extras.
            reminderIntentHandled(launchIntent!!)

            // A "logout" extra shows the signed-out dialog and clears the stored logout and FEP
            // flags.
            if (intent.getBooleanExtra("logout", false)) {
                showOkErrorDialog(R.string.you_have_been_signed_out)
                dataStore?.setBoolean("key_user_clicked_logout", false)
                dataStore?.setBoolean("key_fep_user", false)
            }
            // A pending auto logout zeroes the unread count. It signs out through performLogout
            // when the user was auto-logged-out, and through logout otherwise. Both stored flags
            // are then reset.
            if (dataStore != null && dataStore!!.hasAutoLogout()) {
                dataStore?.setInt(getString(R.string.unread_message_count), 0)
                val isAutologout = dataStore?.getBoolean("key_user_auto_logged_out", false)
                if (isAutologout!!) {
                    ActivityUtils.performLogout(this@HomePageActivity, true, false)
                } else {
                    ActivityUtils.logout(this@HomePageActivity, true)
                }
                dataStore?.setBoolean("key_user_auto_logged_out", false)
                dataStore?.setBoolean("key_fep_user", false)
            }

            // The adherence dialog listener redraws the reminder cards when it fires.
            adherenceDialogListener = ActivityUtils.AdherenceDialogListener { refreshReminderSection() }
            //adobe tracker for app launching from push notification
            val map = HashMap<String, String>()
            map["source"] = "Direct"

            // The launch event is sent only for an ACTION_MAIN intent, compared without regard to
            // letter case.
            if (intent != null && intent.action != null && intent.action.equals(
                    Intent.ACTION_MAIN, ignoreCase = true)) {
                CVSAnalytics.getInstance(this).trackEvent("App Launch", map)
            }
            CVSAnalytics.getInstance(this).trackScreen("Home")
            // The condition reduces to: "google.sent_time" is present, or "IS_FROM_NOTIFICATION"
            // is present with IS_SECURE_CHAT true. Extras holding IS_FROM_NOTIFICATION with
            // IS_SECURE_CHAT=false do not open chat, while the same extras with
            // IS_SECURE_CHAT=true do.
            if (intent.extras != null
                && (intent.extras!!.containsKey("google.sent_time") ||
                        intent.extras!!.containsKey("IS_FROM_NOTIFICATION"))
                && (intent.extras!!.containsKey("google.sent_time") ||
                        intent.extras!!.getBoolean("IS_SECURE_CHAT"))
            ) {
                val map1 = HashMap<String, String>()
                map1["Source"] = "push"
                CVSAnalytics.getInstance(applicationContext)
                    .trackEvent("Button Click: Secure Messaging|Entry Point", map1)
                dataStore?.setEntryPoint("apppush")

                openSecureMessaging()
            }
            registerBadgeCountReceiver()
            registerRefreshMfaReceiver()
            registerLogoutReceiver()
            registerTokenRefreshReceiver()

            // The four pending values are cleared to empty strings on each create.
            dataStore?.setPendingAlert("")
            dataStore?.setPendingTarget("")
            dataStore?.setPendingGroup("")
            dataStore?.setPendingRoute("")
            AdobeAnalytics.init(applicationContext)

            // Signed-in users see the orders button unless the home section is flagged hidden; in
            // the guest branch it is shown.
            if (isAuthenticated) {
                val homeSectionHidden = dataStore?.isHomeSectionHidden
                if (homeSectionHidden!!) viewOrdersLayout.visibility =
                    View.GONE else viewOrdersLayout.visibility = View.VISIBLE
            } else {
                viewOrdersLayout.visibility = View.VISIBLE
            }

            // A new HandlerThread runs the tracking-URL logging off the main thread.
            val thread = HandlerThread("MyHandlerThread")
            thread.start()
            val looper = thread.looper
            Handler(looper).post { logForeseeAdobeValue() }
        }

        // The build-configuration dialog appears only in debug builds launched with ACTION_MAIN.
        if (BuildConfig.BUILD_TYPE.contentEquals("debug") && intent.action != null &&
            intent.action == "android.intent.action.MAIN"
        ) {
            val infoDialog: DialogFragment = BuildConfigDialog()
            infoDialog.show(fragmentManager, "InfoDialog")
            infoDialog.setCancelable(true)
        }
        // These calls run whether or not the intent was present. bindContactViews relies on the
        // layout set above.
        bindContactViews()
        registerObservers()
        collectHomeState()
    }

    /**
     * The location menu is inflated only for a logged-in user. An exception while inflating is
     * discarded.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        try {
            if (dataStore != null && dataStore!!.isLoggedIn) {
                val inflater = menuInflater
                inflater.inflate(R.menu.menu_home_location, menu)
            }
        } catch (e: Exception) {
        }
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Each receiver is unregistered only if it was registered, and then set to null. Receivers
     * skipped in onCreate therefore cause no unregister call.
     */
    override fun onDestroy() {
        if (badgeCountReceiver != null) {
            unregisterReceiver(badgeCountReceiver)
            badgeCountReceiver = null
        }

        if (tokenStatusReceiver != null) {
            unregisterReceiver(tokenStatusReceiver)
            tokenStatusReceiver = null
        }

        if (refreshTokenReceiver != null) {
            unregisterReceiver(refreshTokenReceiver)
            refreshTokenReceiver = null
        }

        if (logoutReceiver != null) {
            unregisterReceiver(logoutReceiver)
            logoutReceiver = null
        }
        isAuthenticated = false
        super.onDestroy()
    }

    /**
     * onNewIntent does not replace the activity's intent, so later reads of intent still see the
     * original launch intent. The new intent only triggers a sign-out check.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        if (!AppDataStore.getInstance().isLoggedIn) {
            onSignOut()
        }
    }

    /**
     * Location asks for the permission with code 11 when it is missing. The message actions open
     * secure messaging for signed-in users and the login screen otherwise.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        if (id == R.id.action_location) {
            if (!PermissionHelper.hasPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                PermissionHelper.requestPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION, 11)
            } else {
                openStoreLocator()
            }
        } else if (id == R.id.action_message || id == R.id.messageCount) {
            if (isAuthenticated) {
                startWebBasedActivity(
                    SyncUtils.buildFastUrl(this, "secureMessaging", null, ""),
                    "secureMessaging"
                )
            } else if (mfaLoginEnabled) {
                val netIntent = Intent(this@HomePageActivity, MFALoginActivity::class.java)
                PerformanceTracer.getInstance().startTrace("android_spec_loginscreen_pageload")
                startActivity(netIntent)
            } else {
                val netIntent = Intent(this@HomePageActivity, MFALoginActivity::class.java)
                PerformanceTracer.getInstance().startTrace("android_spec_loginscreen_pageload")
                startActivity(netIntent)
            }
        } else {
            return super.onOptionsItemSelected(item)
        }
        return true
    }

    override fun onPause() {
        super.onPause()
        AdobeAnalytics.pauseLifecycle()
    }

    /**
     * Handles codes 11 (store locator), 13 (main phone), 14 and 15 (refill), 16 (guest refill), 17
     * (terms), 24 (TTY), and 25 and 26 (FEP lines). An empty grantResults array, which a cancelled
     * request returns, counts as denied. Other codes go to the superclass.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        when (requestCode) {
            // The store locator opens even when location is denied; only the toast differs.
            11 -> if (grantResults.size >= 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openStoreLocator()
            } else {
                Toast.makeText(this, R.string.permissions_denied, Toast.LENGTH_SHORT).show()
                openStoreLocator()
            }

            // Granting the phone permission records the call analytics and dials the main number
            // right away.
            13 -> if (grantResults.size >= 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, R.string.permision_available, Toast.LENGTH_SHORT).show()
                dataStore!!.setPermissionGranted(permissions[0], true)
                trackLoginStateEvent()
                val callIntent = Intent(
                    Intent.ACTION_DIAL,
                    Uri.parse("tel:" + getString(R.string.phone_number))
                )
                CVSAnalytics.getInstance(this).trackScreen("Call Us")
                val map = HashMap<String, String>()
                map["user_called_from"] = "Home Page"
                CVSAnalytics.getInstance(this).trackEvent("Call Center Tapped", map)
                CVSAnalytics.getInstance(this).sendDeeplinkEvent("Call Us")
                startActivity(callIntent)
            } else {
                Toast.makeText(this, R.string.permissions_denied, Toast.LENGTH_SHORT).show()
            }

            // Granted location opens the web refill page with coordinates. Denied location opens
            // the page without them through the fallback flow.
            14 -> if (grantResults.size >= 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, R.string.permision_available, Toast.LENGTH_SHORT).show()
                dataStore!!.setPermissionGranted(permissions[0], true)
                PerformanceTracer.getInstance().startTrace("android_spec_refills_pageload_angular")
                openRefillWebFlow()
            } else {
                Toast.makeText(this, R.string.permissions_denied, Toast.LENGTH_SHORT).show()
                PerformanceTracer.getInstance().startTrace("android_spec_refills_pageload_angular")
                openRefillFallbackFlow()
            }

            15 -> if (grantResults.size >= 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, R.string.permision_available, Toast.LENGTH_SHORT).show()
                dataStore!!.setPermissionGranted(permissions[0], true)
                PerformanceTracer.getInstance().startTrace("android_spec_refills_pageload_angular")
                openRefillWebFlow()
            } else {
                Toast.makeText(this, R.string.permissions_denied, Toast.LENGTH_SHORT).show()
                PerformanceTracer.getInstance().startTrace("android_spec_refills_pageload_angular")
                openRefillFallbackFlow()
            }

            // The guest flow uses the same split between the located page and the fallback.
            16 -> if (grantResults.size >= 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, R.string.permision_available, Toast.LENGTH_SHORT).show()
                dataStore!!.setPermissionGranted(permissions[0], true)
                PerformanceTracer.getInstance().startTrace("android_spec_refills_pageload_angular_guest")
                startGuestRefillWeb()
            } else {
                Toast.makeText(this, R.string.permissions_denied, Toast.LENGTH_SHORT).show()
                PerformanceTracer.getInstance().startTrace("android_spec_refills_pageload_angular_guest")
                startGuestRefillFallback()
            }

            17 -> if (grantResults.size >= 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, R.string.permision_available, Toast.LENGTH_SHORT).show()
                dataStore!!.setPermissionGranted(permissions[0], true)
                launchIntent = Intent(
                    this,
                    TermsAndPrivacyActivity::class.java
                )
                trackPrivacyPageView()
                startActivity(launchIntent)
            } else {
                Toast.makeText(this, R.string.permissions_denied, Toast.LENGTH_SHORT).show()
            }

            // Codes 24, 25 and 26 dial the TTY, FEP and FEP TTY numbers once the permission is
            // granted.
            24 -> if (grantResults.size >= 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, R.string.permision_available, Toast.LENGTH_SHORT).show()
                dataStore!!.setPermissionGranted(permissions[0], true)
                startActivity(
                    Intent(
                        Intent.ACTION_DIAL,
                        Uri.parse("tel:" + getString(R.string.tty_phone_number))
                    )
                )
            } else {
                Toast.makeText(this, R.string.permissions_denied, Toast.LENGTH_SHORT).show()
            }

            25 -> if (grantResults.size >= 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, R.string.permision_available, Toast.LENGTH_SHORT).show()
                dataStore!!.setPermissionGranted(permissions[0], true)
                startActivity(
                    Intent(
                        Intent.ACTION_DIAL,
                        Uri.parse("tel:" + getString(R.string.fep_phone_number))
                    )
                )
            } else {
                Toast.makeText(this, R.string.permissions_denied, Toast.LENGTH_SHORT).show()
            }

            26 -> if (grantResults.size >= 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, R.string.permision_available, Toast.LENGTH_SHORT).show()
                dataStore!!.setPermissionGranted(permissions[0], true)
                startActivity(
                    Intent(
                        Intent.ACTION_DIAL,
                        Uri.parse("tel:" + getString(R.string.fep_tty_phone_number))
                    )
                )
            } else {
                Toast.makeText(this, R.string.permissions_denied, Toast.LENGTH_SHORT).show()
            }

            else -> super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    /**
     * For a signed-in user, this starts the balance, prescription-history and (unless launched
     * from a notification) trusted-auth requests, whose results redraw the cards later. It then
     * redraws the reminder cards, the sign-in state, the analytics dimensions and the FEP contact
     * block, and starts live chat.
     */
    override fun onResume() {
        super.onResume()
        AdobeAnalytics.collectLifecycle(this)

        if (isAuthenticated) {
            // balanceUrl must be set before fetchBalance, because AccountBalanceCollector stops
            // the trace under it.
            balanceUrl = "/specialty/patient/account/v1/retrieve-account-balance"
            PerformanceTracer.getInstance().startTrace(balanceUrl)
            // This writes back the token captured in onCreate (or the last refresh's) before the balance is fetched.
            dataStore!!.loginToken = deviceId
            CVSAnalytics.getInstance(this).logCustomDimension(AuthStatusKey.AUTH_STATUS.code, AuthState.AUTHENTICATED.value)
            homeViewModel.fetchBalance()
            getRxHistoryDetails()
        } else {
            CVSAnalytics.getInstance(this).logCustomDimension(AuthStatusKey.AUTH_STATUS.code, AuthState.GUEST.value)
        }

        dataStore!!.setString("currently_open_module", "")

        refreshReminderSection()
        // Launches from a notification skip the trusted-auth refresh. The check reads the original
        // launch intent.
        if (!intent.getBooleanExtra("IS_FROM_NOTIFICATION", false)) {
            refreshUserSession()
        }
        // Runs on each resume and appends to reminderLabels.
        populateOverdueLabels()

        if (isAuthenticated) {
            CVSAnalytics.setCustomDimension(1, "Yes")
            CVSAnalytics.setCustomDimension(0, "Yes")

            findViewById<View>(R.id.sign_in_layout)!!.visibility = View.GONE

            // Signed-in users get the unlocked icons and lose the guest card. The logout paths put
            // the locked icons back.
            refillPrescriptionsIcon!!.setImageResource(R.drawable.teardrop_prescriptions)
            viewOrdersIcon!!.setImageResource(R.drawable.teardrop_basket)
            viewPrescriptionsIcon!!.setImageResource(R.drawable.teardrop_view)
            findViewById<View>(R.id.refill_as_guest_card)!!.visibility = View.GONE
        } else {
            // Dimension 1 is "Yes" only when signed in, and dimension 0 is "Yes" when signed in or
            // returning. First-time guests also lose the guest card.
            if (dataStore!!.isReturningUser) {
                CVSAnalytics.setCustomDimension(1, "No")
                CVSAnalytics.setCustomDimension(0, "Yes")
            } else {
                CVSAnalytics.setCustomDimension(1, "No")
                CVSAnalytics.setCustomDimension(0, "No")
                findViewById<View>(R.id.refill_as_guest_card)!!.visibility = View.GONE
            }
        }
        // Reapplies the FEP contact choice for the current login state.
        updateFepVisibility()
        trackHomePageView()

        // appContext is set in onCreate only when the launch intent was present; otherwise chat is
        // not started.
        val context = appContext
        if (context != null) {
            initLiveChat(context)
        }
    }

    override fun onSignOut() {
        Log.e("ISMFA@@@@@@@@@", "" + remoteConfig?.getBoolean("enable_mfa_login_flow").toString())
        // Users with remember-me and touch login keep the stored login, log out through the view
        // model (which sends the access token) and then clear the session. Everyone else is signed out directly.
        if (dataStore?.isRememberMe == true && AppDataStore.getInstance().isTouchLogin) {
            // LogoutStateCollector tags and stops the trace opened here under savedToken.
            PerformanceTracer.getInstance().startTrace(savedToken)
            mfaLogoutViewModel?.logout()
            AppDataStore.getInstance().clearSession()
        } else {
            ActivityUtils.signOutAutomatically(this@HomePageActivity)
        }
    }

    override fun onStart() {
        super.onStart()
    }

    /**
     * Writes refill cookies for the portal domain; refillCookieVersion is the cookie-name prefix.
     * For ("V2", "refillv2="), it writes "refillv2=V2" with domain and path, the payments cookie,
     * "aem=on" and "refillv2=V2". "V1" writes "aem=off" and "refillv2=V1" instead, and other
     * versions write only the first two cookies.
     */
    fun setRefillCookies(refillVersion: String?, refillCookieVersion: String) {
        val cookieManager = CookieManager.getInstance()
        if (refillVersion != null) {
            cookieManager.setCookie(
                ".rx-portal.example",
                refillCookieVersion + refillVersion + ";domain=.rx-portal.example;path=/;version=0"
            )
            cookieManager.setCookie(".rx-portal.example", "paymentsv2=V2")
            if (refillVersion.equals("V1", ignoreCase = true)) {
                cookieManager.setCookie(
                    ".rx-portal.example",
                    "aem=off;domain=.rx-portal.example;path=/;version=0"
                )
                cookieManager.setCookie(".rx-portal.example", "refillv2=V1")
            } else if (refillVersion.equals("V2", ignoreCase = true)) {
                cookieManager.setCookie(
                    ".rx-portal.example",
                    "aem=on;domain=.rx-portal.example;path=/;version=0"
                )
                cookieManager.setCookie(".rx-portal.example", "refillv2=V2")
            }
        } else if (cookieManager.getCookie(".rx-portal.example") != null) {
            // With a null version, a null value is passed to setCookie, but only when some cookie
            // already exists for the domain.
            cookieManager.setCookie(".rx-portal.example", null)
        }
    }

    /**
     * The casts require these ids to be the listed view types. The four phone views share
     * phoneClickListener.
     */
    fun bindContactViews() {
        nonFepContactLayout = findViewById<View>(R.id.home_non_fep_contact) as LinearLayout
        nonFepPhoneView = findViewById<View>(R.id.non_fep_phone) as FontableTextView
        nonFepPhoneView!!.setOnClickListener(phoneClickListener)
        nonFepTttyView = findViewById<View>(R.id.tty_text_non_fep) as FontableTextView
        nonFepTttyView!!.setOnClickListener(phoneClickListener)
        fepContactLayout = findViewById<View>(R.id.home_fep_contact) as RelativeLayout
        fepLineTwoPhoneView = findViewById<View>(R.id.contact_us_line2_phone) as FontableTextView
        fepLineTwoPhoneView!!.setOnClickListener(phoneClickListener)
        fepLineFourPhoneView = findViewById<View>(R.id.contact_us_line4_phone) as FontableTextView
        fepLineFourPhoneView!!.setOnClickListener(phoneClickListener)
    }

    /**
     * Both collectors run in lifecycleScope. mfaLogoutViewModel must be set before this call.
     */
    fun registerObservers() {
        lifecycleScope.launch {
            homeViewModel.balanceStateFlow.collect(AccountBalanceCollector(this@HomePageActivity))
        }
        lifecycleScope.launch {
            mfaLogoutViewModel!!.logoutState.collect(LogoutStateCollector(this@HomePageActivity))
        }
    }

    /**
     * Handles three cases. With no overdue reminders, it only clears pastDuePresent and leaves the
     * views as they were. With one, it shows that reminder's title (or its type label when the
     * title is empty) and its past-due text. With more than one, it hides the text and clock and
     * shows the count, such as 3.
     */
    fun bindPastDueReminder() {
        val overdueReminderType = findViewById<View>(R.id.overdue_reminder_type) as TextView
        val overdueString = findViewById<View>(R.id.overdue_string) as TextView
        val overdueReminderCount = findViewById<View>(R.id.overdue_reminder_count) as TextView
        overdueReminderType.typeface = UiUtils.loadTypeface(appContext, UiUtils.FontFace.REGULAR)
        overdueString.typeface = UiUtils.loadTypeface(appContext, UiUtils.FontFace.REGULAR)
        overdueReminderCount.typeface = UiUtils.loadTypeface(appContext, UiUtils.FontFace.REGULAR)
        if (overdueReminders != null && !overdueReminders!!.isEmpty()) {
            pastDuePresent = true
            if (overdueReminders!!.size == 1) {
                val reminder = overdueReminders!![0]
                findViewById<View>(R.id.past_due_clock)!!.visibility = View.VISIBLE
                findViewById<View>(R.id.past_due_text_layout)!!.visibility = View.VISIBLE
                overdueReminderCount.visibility = View.GONE
                findViewById<View>(R.id.overdue_count_text)!!.visibility = View.GONE
                if (!TextUtils.isEmpty(reminder.title)) {
                    overdueReminderType.text = reminder.title
                } else {
                    overdueReminderType.text = reminder.type.label
                }
                overdueString.text = ReminderUtils.getPastDueText(
                    ReminderUtils.getDueTime(reminder)
                )
                return
            }
            findViewById<View>(R.id.past_due_text_layout)!!.visibility = View.GONE
            findViewById<View>(R.id.overdue_count_text)!!.visibility = View.VISIBLE
            findViewById<View>(R.id.past_due_clock)!!.visibility = View.GONE
            overdueReminderCount.visibility = View.VISIBLE
            overdueReminderCount.text = overdueReminders!!.size.toString()
            return
        }
        pastDuePresent = false
    }

    fun bindUpcomingReminder() {
        val upcomingReminderType = findViewById<View>(R.id.upcoming_reminder_type) as TextView
        val upcomingCardTime = findViewById<View>(R.id.upcoming_card_time) as TextView
        upcomingReminderType.typeface = UiUtils.loadTypeface(appContext, UiUtils.FontFace.REGULAR)
        upcomingCardTime.typeface = UiUtils.loadTypeface(appContext, UiUtils.FontFace.REGULAR)
        if (upcomingReminder != null) {
            upcomingPresent = true
            val time = upcomingReminder!!.startTime
            time.switchTimezone(Time.getCurrentTimezone())
            if (!TextUtils.isEmpty(upcomingReminder!!.title)) {
                upcomingReminderType.text = upcomingReminder!!.title
            } else {
                upcomingReminderType.text = upcomingReminder!!.type.label
            }
            upcomingCardTime.text = " @" + time.format("%l:%M %p")
        } else {
            upcomingPresent = false
        }
    }

    /**
     * Reads the reminder extras from a notification launch. escapeJava returns null for a null
     * extra, so the null checks still catch missing values. reminder_type is escaped twice: a
     * plain label like "Daily" is unchanged, but a"b becomes a\"b and then a\\\"b. Without a
     * reminder_id, type, frequency and time, nothing happens.
     */
    fun reminderIntentHandled(intent: Intent) {
        val reminderId = intent.getLongExtra("reminder_id", -1L)
        val reminderType = StringEscapeUtils.escapeJava(StringEscapeUtils.escapeJava(intent.getStringExtra("reminder_type")))
        val alertType = intent.getLongExtra("ALERT_TYPE", -1L)
        val frequency = StringEscapeUtils.escapeJava(intent.getStringExtra("reminder_frequency"))
        val reminderTime = StringEscapeUtils.escapeJava(intent.getStringExtra("reminder_time"))
        val reminderName = StringEscapeUtils.escapeJava(intent.getStringExtra("reminder_name"))
        if (reminderId != -1L && reminderType != null && frequency != null && reminderTime != null) {
            trackReminderAlertPageView()
            // The dialog marks the alert that fired and finds its group by the alert's id.
            val reminder = Reminder(
                Reminder.ReminderType.fromLabel(reminderType),
                Reminder.Frequency.fromLabel(frequency),
                intent.getLongExtra("alert_id", -1L),
                alertType,
                reminderName
            )
            UiUtils.buildAdherenceDialog(this, reminderType, "$frequency @ $reminderTime", reminder)
                .setOnDismissListener {
                    refreshReminderSection()
                }
            CVSAnalytics.getInstance(this).trackScreen("RMNDRNPPNTFCTN: View Banner Notification")
        }
    }

    /**
     * The FEP contact block shows only for a signed-in user with key_fep_user set; otherwise the
     * non-FEP block shows. bindContactViews must have run first.
     */
    fun updateFepVisibility() {
        if (isAuthenticated && dataStore!!.getBoolean("key_fep_user", false)) {
            nonFepContactLayout!!.visibility = View.GONE
            fepContactLayout!!.visibility = View.VISIBLE
            return
        }
        nonFepContactLayout!!.visibility = View.VISIBLE
        fepContactLayout!!.visibility = View.GONE
    }

    /**
     * Needs both layouts bound; otherwise it only sends the analytics event and redraws the cards.
     * A "0000" status marks the section loaded and shows the balance. Any other status hides both
     * cards and reports the section as not displayed.
     */
    fun bindAccountBalance(getBalanceResponseModel: GetBalanceResponseModel) {
        val map = HashMap<String, String>()
        if (accountBalanceLayout != null && paymentLayout != null) {
            if (getBalanceResponseModel.data.getAccountBalance.statusCode == "0000") {
                dataStore!!.setSectionLoaded("Account Balance", true)
                map["Account Balance Section"] = "displayed"
                val currentBalanceAmount = getBalanceResponseModel.data.getAccountBalance
                    .paymentsHistory.currentBalanceAmount
                val isPendingPayment = java.lang.Boolean.parseBoolean(
                    getBalanceResponseModel.data.getAccountBalance.paymentsHistory.recentPaymentIndicator
                )
                val isPaymentAllowed = java.lang.Boolean.parseBoolean(
                    getBalanceResponseModel.data.getAccountBalance.paymentsHistory.paymentAllowed
                )
                // A zero balance or a recent payment hides the payment card and clears the
                // "Account Type" hidden flag. Any other balance shows the payment card and sets
                // that flag.
                if (0.0 == currentBalanceAmount || isPendingPayment) {
                    dataStore?.setSectionHidden("Account Type", false)
                    paymentLayout?.visibility = View.GONE
                    accountBalanceLayout?.visibility = View.VISIBLE
                    accountBalanceAmount?.text = formatBalance(currentBalanceAmount)
                    makePaymentNowAccountBalance?.text = formatBalance(currentBalanceAmount)
                    paymentVisible = false
                    accountBalanceLoaded = true
                    map["Balance"] = " 0"
                } else {
                    dataStore?.setSectionHidden("Account Type", true)
                    paymentLayout?.visibility = View.VISIBLE
                    accountBalanceLayout?.visibility = View.VISIBLE
                    paymentVisible = true
                    accountBalanceLoaded = true
                    accountBalanceAmount?.text = formatBalance(currentBalanceAmount)
                    makePaymentNowAccountBalance?.text = formatBalance(currentBalanceAmount)
                    map["Balance"] = "greaterthan 0"
                }
                // bindPaymentStatus is given false for auto payment, so only its non-auto branches
                // apply here.
                bindPaymentStatus(false, isPendingPayment, currentBalanceAmount)
                // When payment is allowed and nothing is pending, the formatted amount stays and
                // its labels show. For 25.0, allowed and not pending, both amounts read "25.00".
                if (isPaymentAllowed && !isPendingPayment) {
                    accountBalanceAmount?.text = formatBalance(currentBalanceAmount)
                    makePaymentNowAccountBalance?.text = formatBalance(currentBalanceAmount)
                    makePaymentNowBalanceText?.visibility = View.VISIBLE
                    accountBalanceAmountText?.visibility = View.VISIBLE
                } else {
                    // Reached when payment is not allowed or a payment is pending. The amounts
                    // read "Payment pending", the payment card is hidden, and the account card
                    // switches to the history icon and view-account text.
                    accountBalanceAmount?.text = "Payment pending"
                    makePaymentNowAccountBalance?.text = "Payment pending"
                    paymentLayout?.visibility = View.GONE
                    makePaymentNowBalanceText?.visibility = View.GONE
                    accountBalanceAmountText?.visibility = View.GONE
                    accountTypeIcon?.setImageResource(R.drawable.icon_payment_history)
                    accountBalanceDescription?.text = ""
                    accountTypeText?.setText(R.string.view_account)
                }
            } else {
                dataStore?.setSectionLoaded("Account Balance", false)
                paymentLayout?.visibility = View.GONE
                accountBalanceLayout?.visibility = View.GONE
                paymentVisible = false
                accountBalanceLoaded = false
                map["Account Balance Section"] = "notdisplayed"
                map["Balance"] = "NA"
            }
        }
        // The event is sent in every case, with an empty map when the layouts were missing.
        CVSAnalytics.getInstance(this).trackEvent("Screen: Home|Account Balance", map)
        updateDividersAndCards()
    }

    // Chooses the account card icon and texts from the payment state and the balance
    fun bindPaymentStatus(isAutoPaymentEnabled: Boolean, isPendingPayment: Boolean, accountBalance: Double) {
        // Balances are compared with 0.0 exactly. With auto payment off, a non-zero balance with a
        // recent payment shows the history icon and the pending-recent text. A non-zero balance
        // without a recent payment shows the make-payment icon and text, and a zero balance shows
        // the history icon with an empty description.
        if (isAutoPaymentEnabled && 0.0 != accountBalance) {
            accountTypeIcon!!.setImageResource(R.drawable.icon_payment_history)
            if (isPendingPayment) {
                accountBalanceDescription!!.setText(R.string.account_balance_description_pending_payment)
            }
            accountTypeText!!.setText(R.string.view_account)
        } else if (!isAutoPaymentEnabled && 0.0 != accountBalance) {
            if (isPendingPayment) {
                accountTypeIcon!!.setImageResource(R.drawable.icon_payment_history)
                accountBalanceDescription!!.setText(R.string.account_balance_description_pending_recent)
                accountTypeText!!.setText(R.string.view_account)
            } else {
                accountTypeIcon!!.setImageResource(R.drawable.icon_make_payment)
                accountBalanceDescription!!.text = ""
                accountTypeText!!.setText(R.string.make_payment_text)
            }
        }
        if (isAutoPaymentEnabled && 0.0 == accountBalance) {
            accountTypeIcon!!.setImageResource(R.drawable.icon_payment_history)
            accountBalanceDescription!!.text = ""
            accountTypeText!!.setText(R.string.view_account)
        } else if (!isAutoPaymentEnabled && 0.0 == accountBalance) {
            accountTypeIcon!!.setImageResource(R.drawable.icon_payment_history)
            accountBalanceDescription!!.text = ""
            accountTypeText!!.setText(R.string.view_account)
        }
    }

    // Shows the update cards and dividers that fit the refill, past-due and upcoming state
    fun updateDividersAndCards() {
        // The two bind calls refresh pastDuePresent and upcomingPresent before they are read
        // below.
        bindPastDueReminder()
        bindUpcomingReminder()
        // The wrapper is hidden only when all five flags are false.
        if (!refillSectionVisible && !pastDuePresent && !upcomingPresent && !paymentVisible && !updatesCardVisible) {
            updatesCardsWrapper!!.visibility = View.GONE
        } else {
            updatesCardsWrapper!!.visibility = View.VISIBLE
        }
        // The messaging divider shows when the message card and at least one of the refill or
        // reminder cards are present.
        if (messagingVisible && (refillSectionVisible || pastDuePresent || upcomingPresent)) {
            findViewById<View>(R.id.messaging_divider)!!.visibility = View.VISIBLE
        }
        // Payment with refill shows the payment divider, and payment with an upcoming reminder
        // shows the first divider; anything else hides both. The card block below may then change
        // the first divider again.
        val paymentShown = paymentVisible
        if (paymentShown && refillSectionVisible) {
            findViewById<View>(R.id.payment_divider)!!.visibility = View.VISIBLE
        } else if (paymentShown && upcomingPresent) {
            findViewById<View>(R.id.first_divider)!!.visibility = View.VISIBLE
        } else {
            findViewById<View>(R.id.payment_divider)!!.visibility = View.GONE
            findViewById<View>(R.id.first_divider)!!.visibility = View.GONE
        }
        val refillShown = refillSectionVisible
        // The eight branches cover each combination of refill, upcoming and past due: refill
        // alone, refill and upcoming, all three, upcoming alone, upcoming and past due, past due
        // alone, refill and past due, and none. The refill-alone branch leaves the refill card as
        // updateRefillCard set it. Upcoming alone keeps the first divider only when the payment
        // card shows.
        if (refillShown && !pastDuePresent && !upcomingPresent) {
            findViewById<View>(R.id.first_divider)!!.visibility = View.GONE
            findViewById<View>(R.id.second_divider)!!.visibility = View.GONE
            pastDueReminderView!!.visibility = View.GONE
            upcomingReminderView!!.visibility = View.GONE
        } else if (refillShown && upcomingPresent && !pastDuePresent) {
            findViewById<View>(R.id.first_divider)!!.visibility = View.VISIBLE
            refillLayout!!.visibility = View.VISIBLE
            upcomingReminderView!!.visibility = View.VISIBLE
            pastDueReminderView!!.visibility = View.GONE
            findViewById<View>(R.id.first_divider)!!.visibility = View.VISIBLE
            findViewById<View>(R.id.second_divider)!!.visibility = View.GONE
        } else if (refillShown && upcomingPresent && pastDuePresent) {
            refillLayout!!.visibility = View.VISIBLE
            pastDueReminderView!!.visibility = View.VISIBLE
            upcomingReminderView!!.visibility = View.VISIBLE
            findViewById<View>(R.id.first_divider)!!.visibility = View.VISIBLE
            findViewById<View>(R.id.second_divider)!!.visibility = View.VISIBLE
        } else if (!refillShown && upcomingPresent && !pastDuePresent) {
            refillLayout!!.visibility = View.GONE
            pastDueReminderView!!.visibility = View.GONE
            upcomingReminderView!!.visibility = View.VISIBLE
            if (paymentVisible) {
                findViewById<View>(R.id.first_divider)!!.visibility = View.VISIBLE
            } else {
                findViewById<View>(R.id.first_divider)!!.visibility = View.GONE
            }
            findViewById<View>(R.id.second_divider)!!.visibility = View.GONE
        } else if (!refillShown && upcomingPresent && pastDuePresent) {
            refillLayout!!.visibility = View.GONE
            pastDueReminderView!!.visibility = View.VISIBLE
            upcomingReminderView!!.visibility = View.VISIBLE
            findViewById<View>(R.id.second_divider)!!.visibility = View.VISIBLE
        } else if (!refillShown && !upcomingPresent && pastDuePresent) {
            refillLayout!!.visibility = View.GONE
            pastDueReminderView!!.visibility = View.VISIBLE
            upcomingReminderView!!.visibility = View.GONE
            findViewById<View>(R.id.first_divider)!!.visibility = View.GONE
            findViewById<View>(R.id.second_divider)!!.visibility = View.GONE
        } else if (refillShown && pastDuePresent && !upcomingPresent) {
            refillLayout!!.visibility = View.VISIBLE
            pastDueReminderView!!.visibility = View.VISIBLE
            upcomingReminderView!!.visibility = View.GONE
            findViewById<View>(R.id.first_divider)!!.visibility = View.VISIBLE
            findViewById<View>(R.id.second_divider)!!.visibility = View.GONE
        } else {
            findViewById<View>(R.id.first_divider)!!.visibility = View.GONE
            findViewById<View>(R.id.second_divider)!!.visibility = View.GONE
            refillLayout!!.visibility = View.GONE
            pastDueReminderView!!.visibility = View.GONE
            upcomingReminderView!!.visibility = View.GONE
        }
    }

    /**
     * The message-count half of the dashboard gate, set by MessageCountListener when it stops the
     * trusted-auth trace.
     */
    private var dashboardTracked = false

    /**
     * Sets the balance half of the dashboard gate; it is called from AccountBalanceCollector.
     */
    private fun setCookieFlagEnabled(enabled: Boolean) {
        cookieFlagEnabled = enabled
    }

    private fun setDashboardTracked(tracked: Boolean) {
        dashboardTracked = tracked
    }

    // Tracks the dashboard once both the balance and the message count calls have finished
    private fun dispatchDashboardTrack() {
        if (cookieFlagEnabled && dashboardTracked) {
            dataStore?.setSectionLoaded("Dashboard", true)
            cookieFlagEnabled = false
            dashboardTracked = false
        }
    }

    /**
     * Called from the logout success path, so a half-set gate from the old session cannot complete
     * later.
     */
    private fun clearDashboardTracking() {
        cookieFlagEnabled = false
        dashboardTracked = false
    }

    /**
     * Asks the secure chat host for the unread message count of the trusted token ID. The count
     * feeds the new-message card.
     */
    fun getSecureChatMessageCount(tokenID: String) {
        // Sends the same fixed app and device fields as the trusted-auth body, but with the token
        // ID returned by trustedAuthenticate.
        val secureChatBaseUrl = SpecialtyRxApp.getInstance()
            .getString(R.string.host_api_secure_chat_base_url)
        val url = "$secureChatBaseUrl/secureChat/1.0/badgeCount"
        val params = HashMap<String, String>()
        params["apiKey"] = getString(R.string.api_key)
        params["appName"] = "SPL_APP"
        params["channelName"] = "MOBILE"
        params["lineOfBusiness"] = "Specialty"
        params["deviceType"] = "AND_MOBILE"
        params["deviceToken"] = "7777"
        params["deviceID"] = UiUtils.getAndroidId(this)
        params["tokenID"] = tokenID
        val body = RequestBodyBuilder(params).build()
        PerformanceTracer.getInstance().startTrace(url)
        // BadgeCountListener handles the response. On error, the trace is stopped, the message
        // card and menu are restored, and the card is redrawn from the stored count.
        val badgeCountRequest = JsonObjectRequest(
            Request.Method.POST, url, body,
            BadgeCountListener(url, this),
            { error ->
                PerformanceTracer.getInstance().stopTrace(url)
                VolleyLog.d(TAG, "badgeCount error: " + error?.message)
                isTrustedCall = false
                messageLayout!!.isEnabled = true
                invalidateOptionsMenu()
                updateMessageCountView()
            }
        )
        // A slow badge-count call fails once after a minute and is never resent.
        badgeCountRequest.setRetryPolicy(DefaultRetryPolicy(60000, 0, 1.0f))
        SpecialtyRxApp.getInstance().addToRequestQueue(badgeCountRequest)
    }

    /**
     * Shows the new-message card with the stored unread count for a signed-in user, and hides it
     * when there is none. The card opens secure messaging.
     */
    fun updateMessageCountView() {
        // Reads the count that BadgeCountListener stored, or 0 when none is stored. A guest's card
        // stays hidden whatever the count.
        val count = dataStore!!.getInt(getString(R.string.unread_message_count), 0)
        invalidateOptionsMenu()
        if (count > 0 && isAuthenticated) {
            newMessageCount!!.text = "$count"
            newMessageCount!!.visibility = View.VISIBLE
            messageLayout!!.visibility = View.VISIBLE
            messagingVisible = true
            // A count of 1 switches the label to the singular text.
            if (count == 1) {
                findViewById<TextView>(R.id.new_message_text)!!.setText(R.string.new_secure_message)
            }
        } else {
            newMessageCount!!.visibility = View.GONE
            messageLayout!!.visibility = View.GONE
            messagingVisible = false
        }
        // The click listener is set again at each call. It records the home entry point before
        // opening secure messaging.
        messageLayout!!.setOnClickListener {
            dataStore?.setEntryPoint("apphome")
            openSecureMessaging()
        }
        updateDividersAndCards()
    }

    /**
     * Asks for the signed-in user's prescription history; its ready-for-refill count feeds the
     * refills-ready card.
     */
    fun getRxHistoryDetails() {
        if (!isAuthenticated) {
            return
        }
        val url = getString(R.string.host_api_base_url) + "/SPLAGPv1/patientDetails/getRxHistoryDetails/v7"
        PerformanceTracer.getInstance().startTrace(url)
        val request = JsonObjectRequest(
            Request.Method.POST, url, prescriptionsRequestPostBody(),
            { response: JSONObject? ->
                PerformanceTracer.getInstance().stopTrace(url)
                if (response != null) {
                    parseRxHistoryDetails(response)
                }
            },
            { error ->
                PerformanceTracer.getInstance().stopTrace(url)
                Log.d(TAG, "getRxHistoryDetails error: " + error?.message)
            }
        )
        // One attempt with a 60-second timeout. An error only stops the trace and logs, leaving
        // the refill card as it was.
        request.setRetryPolicy(DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT))
        SpecialtyRxApp.getInstance().addToRequestQueue(request)
    }

    /**
     * The rx-history body: the service context with the session token ID and the API key.
     */
    fun prescriptionsRequestPostBody(): JSONObject {
        // The result has the shape {"getRxHistoryDetailsRequest": {"header": {"serviceContext":
        // {...}, "securityContext": {...}}, "details": {}}}. tokenId must already be stored.
        val requestObj = JSONObject()
        val serviceContextObj = JSONObject()
        serviceContextObj.put("appName", "SPL_APP")
        serviceContextObj.put("lineOfBusiness", "Specialty")
        serviceContextObj.put("channelName", "MOBILE")
        serviceContextObj.put("responseFormat", "JSON")
        serviceContextObj.put("tokenID", dataStore!!.tokenId)
        serviceContextObj.put("tokenType", "SPLLOG")
        serviceContextObj.put("type", "SPLSBMS")
        serviceContextObj.put("bkAppName", "patientService")
        val securityContextObj = JSONObject()
        securityContextObj.put("apiKey", getString(R.string.fast_api_key))
        securityContextObj.put("securityType", "apiKey")
        val headerObj = JSONObject()
        headerObj.put("serviceContext", serviceContextObj)
        headerObj.put("securityContext", securityContextObj)
        val primaryObj = JSONObject()
        primaryObj.put("header", headerObj)
        primaryObj.put("details", JSONObject())
        requestObj.put("getRxHistoryDetailsRequest", primaryObj)
        return requestObj
    }

    /**
     * Reads readyForRefillCount when the header status is "0000"; any other status or a JSON
     * error gives 0, and "ERROR" (a new user's history) also shows the service center dialog.
     */
    fun parseRxHistoryDetails(response: JSONObject) {
        var countRxsReadyForRefill = 0
        try {
            val historyResponse = response.getJSONObject("getRxHistoryDetailsResponse")
            // A response without a header leaves the count at 0. A missing details object or a
            // missing readyForRefillCount throws JSONException, which also ends at 0.
            if (historyResponse.has("header")) {
                val statusCode = historyResponse.getJSONObject("header").getString("statusCode")
                if (TextUtils.equals(statusCode, "0000")) {
                    countRxsReadyForRefill =
                        historyResponse.getJSONObject("details").getInt("readyForRefillCount")
                } else if (statusCode.equals("ERROR", ignoreCase = true)) {
                    // The dialog shows on top of the refill card being hidden, since the count
                    // stays 0.
                    AlertDialog.Builder(this).setTitle("Service Not Available")
                        .setMessage("Since you are a new user, this functionality is only available by contacting the Acme Pharmacy Patient Service Center at 555.010.0100 (TTY: 555.010.0199)")
                        .setNeutralButton("OK") { dialog, _ -> dialog.dismiss() }.show()
                }
            }
        } catch (e: JSONException) {
            Log.e(TAG, "Exception in JSON", e)
        }
        // Runs after both a parsed response and a JSON failure, so the card reflects this response
        // either way.
        updateRefillCard(countRxsReadyForRefill)
    }

    /**
     * Shows the refills-ready card only for a nonzero count. A count of 1 switches the label to
     * the singular form.
     */
    fun updateRefillCard(countRxsReadyForRefill: Int) {
        // Only zero hides the card. For example, 3 shows "3" and sets refillSectionVisible before
        // the redraw.
        if (countRxsReadyForRefill != 0) {
            if (countRxsReadyForRefill == 1) {
                findViewById<TextView>(R.id.refill_text)!!.setText(R.string.prescription_to_refill)
            }
            readyRefillsCount!!.text = countRxsReadyForRefill.toString()
            refillLayout!!.visibility = View.VISIBLE
            refillSectionVisible = true
        } else {
            refillLayout!!.visibility = View.GONE
            refillSectionVisible = false
        }
        updateDividersAndCards()
    }

    /**
     * Given to the chat library as its logged-in check. It answers with the current network
     * connectivity, not the login state.
     */
    class ContextCheck(private val context: Context) : () -> Boolean {
        override fun invoke(): Boolean {
            return AppUtil.isNetworkConnected(context)
        }
    }

    /**
     * Hands the stored access token to the chat library's listener at once, each time the library
     * asks.
     */
    object SessionTokenInjector : (SessionTokenListener)-> Unit {
        fun provideToken(sessionTokenListener : SessionTokenListener) {
            val savedToken = AppDataStore.getInstance().getKeyAccessToken()
            sessionTokenListener.onSessionTokenReceived(savedToken)

        }

        override fun invoke(listener: SessionTokenListener) {
            provideToken(listener)
        }
    }
    /**
     * Closing chat marks the app session active; DisableFlag marks it inactive on minimize.
     */
    object EnableFlag : ()->Unit{
        override fun invoke() {
            SpecialtyRxApp.getInstance().setSessionActive(true)

        }

    }
    object DisableFlag :()->Unit{
        override fun invoke() {
            SpecialtyRxApp.getInstance().setSessionActive(false)        }
    }
    /**
     * Handles only Success; other balance states are ignored.
     */
    class AccountBalanceCollector(
        private val activity: HomePageActivity
    ) : FlowCollector<HomePageViewModel.BalanceState> {

        override suspend fun emit(value: HomePageViewModel.BalanceState) {
            if (value is HomePageViewModel.BalanceState.Success) {

                // Trace work happens only when a trace exists under balanceUrl. The trace is
                // tagged with "0000" and then with the response's status, the trace under
                // savedToken is stopped, the balance trace is stopped, and the balance half of the
                // dashboard gate is set.
                PerformanceTracer.getInstance().getTrace(
                    activity.balanceUrl
                )?.also { trace ->

                    trace.putAttribute("ResponseCode", "0000")
                    PerformanceTracer.getInstance().getTrace(
                        activity.balanceUrl
                    )?.also { balanceTrace ->
                        balanceTrace.putAttribute(
                            "messageStatus",
                            value.data.data.getAccountBalance.statusDescription)

                        balanceTrace.putAttribute(
                            "ResponseCode",
                            value.data.data.getAccountBalance.statusCode)

                        PerformanceTracer.getInstance().stopTrace(
                            activity.savedToken
                        )
                    }

                    PerformanceTracer.getInstance().stopTrace(
                        activity.balanceUrl
                    )

                    activity.setCookieFlagEnabled(true)
                    activity.dispatchDashboardTrack()
                }

                // The cards are bound whether or not a trace was found.
                activity.bindAccountBalance(value.data)
            }
        }
    }

    /*
      This functions handles completed & failure cases of refresh token.
    */
    class RefreshStateCollector(
        private val activity: HomePageActivity
    ) : FlowCollector<HomePageViewModel.RefreshTokenState> {
        /**
         * On Success, stores the new access token, broadcasts the status to
         * BackgroundBroadcastReceiver and resets the session timer. On Error, records the error on
         * the refresh trace, points savedToken at the matching logout URL and logs out. Other
         * states are ignored.
         */
        @SuppressLint("UnsafeIntentLaunch")
        override suspend fun emit(value: HomePageViewModel.RefreshTokenState) {
            if (value is HomePageViewModel.RefreshTokenState.Success) {
                Log.d("LogoutSuccess", " Success, navigating to home screen")
                PerformanceTracer.getInstance().getTrace(
                    activity.pendingUrl
                )?.also { trace ->
                    trace.putAttribute(
                        "messageStatus", value.data.statusDescription
                    )
                    trace.putAttribute(
                        "ResponseCode",
                        value.data.statusCode
                    )

                    PerformanceTracer.getInstance().stopTrace(
                        activity.pendingUrl
                    )
                }
                activity.showProgress(false)
                val mTokenInfoResponse = value.data
                // A null access token is stored as an empty string.
                val localAccessToken = mTokenInfoResponse.data.response.token.access_token ?: ""

                AppDataStore.getInstance().setAccessToken(localAccessToken)
                AppDataStore.getInstance().setSessionToken(localAccessToken)
                // the XML services send the login token, and onResume writes deviceId back into it
                AppDataStore.getInstance().setLoginToken(localAccessToken)
                activity.deviceId = localAccessToken
                ErrorCodeParser.setAuthCookies(localAccessToken)

                // An explicit broadcast addressed to BackgroundBroadcastReceiver, carrying the
                // refresh status, description and token type.
                val refreshIntent = Intent(activity, BackgroundBroadcastReceiver::class.java).apply {
                    action = "com.selvilor.specialtyrx.broadcast.action.refresh"
                    putExtra("key_status_code", value.data.statusCode)
                    putExtra("key_status_desc", value.data.statusDescription)
                    putExtra("key_token_type", value.data.data.response.iceTokenId)
                }
                activity.sendBroadcast(refreshIntent)

                // Restarts the app's session timer with argument 1 after a successful refresh.
                SpecialtyRxApp.getInstance().resetSessionTimer(1)
            } else if (value is HomePageViewModel.RefreshTokenState.Error) {
                Log.e("RefsehError@@@@@@@@", "refreshError")
                activity.showProgress(false)

                PerformanceTracer.getInstance().getTrace(
                    activity.pendingUrl
                )?.also { trace ->

                    ErrorCodeParser.parse(value.errorCode)?.let {
                        // ResponseCode is added only when the error code parses.
                        trace.putAttribute("ResponseCode", value.errorCode)
                    }
                    trace.putAttribute("messageStatus", value.errorType)
                    PerformanceTracer.getInstance().stopTrace(
                        activity.pendingUrl
                    )
                }

                AppDataStore.getInstance().getKeyAccessToken()
                // savedToken must be set before logout, so that LogoutStateCollector finds the
                // trace under the logout URL.
                if (activity.newLoginErrorEnabled) {
                    activity.savedToken = SpecialtyRxApp.getInstance()
                        .getString(R.string.host_api_mfa_base_url) + activity.getString(
                        R.string.logout_api_service_v3_url
                    )
                } else {
                    activity.savedToken = SpecialtyRxApp.getInstance()
                        .getString(R.string.host_api_mfa_base_url) + activity.getString(
                        R.string.logout_api_service_v1_url
                    )
                }

                activity.mfaLogoutViewModel?.logout()
            }
        }
    }

    /*
     This functions handles completed & failure cases of logout.
     */
    class LogoutStateCollector(
        private val activity: HomePageActivity
    ) : FlowCollector<MFALogoutViewModel.LogoutState> {
        /**
         * On Success, clears the session state, redraws the signed-out home and signs out. On
         * Error, only records on the logout trace. Loading shows the progress indicator, and Empty
         * does nothing.
         */
        @SuppressLint("UnsafeIntentLaunch")
        override suspend fun emit(value: MFALogoutViewModel.LogoutState) {
            if (value is MFALogoutViewModel.LogoutState.Success) {
                Log.d("LogoutSuccess", " Success, navigating to home screen")
                activity.showProgress(false)
                Log.e("Signout@@@@@","Signout")
                PerformanceTracer.getInstance().getTrace(
                    activity.savedToken
                )?.also { trace ->
                    trace.putAttribute("messageStatus", value.data.statusDescription)
                    trace.putAttribute("ResponseCode", value.data.statusCode)
                    PerformanceTracer.getInstance().stopTrace(
                        activity.savedToken
                    )
                }
                activity.dataStore?.setInt(
                    activity.getString(R.string.unread_message_count),
                    0
                ) // Reset in room DB.
                // The access token and login response are cleared here only when the activity
                // still treated the user as signed in. The access token is cleared again below
                // either way.
                if (activity.isAuthenticated) {
                    activity.isAuthenticated = false
                    activity.dataStore?.setAccessToken("")
                    SpecialtyRxApp.getInstance().setLoginResponse(null)
                }
                // Show sign in button
                activity.findViewById<View>(R.id.sign_in_layout)!!.visibility = View.VISIBLE
                activity.refillPrescriptionsIcon?.setImageResource(R.drawable.refill_prescription_teardrop_locked)
                activity.viewOrdersIcon?.setImageResource(R.drawable.view_orders_teardrop_locked)
                activity.viewPrescriptionsIcon?.setImageResource(R.drawable.view_prescriptions_teardrop_locked)
                activity.refillLayout?.visibility = View.GONE
                activity.refillSectionVisible = false
                activity.messagingVisible = false
                activity.paymentVisible = false
                activity.accountBalanceLoaded = false
                activity.updateFepVisibility()
                activity.dataStore?.setSectionLoaded("Account Balance", false)
                // Clears the dashboard gate before the automatic sign-out.
                activity.clearDashboardTracking()
                activity.dataStore?.setAccessToken("")
                ActivityUtils.signOutAutomatically(activity)
            } else if (value is MFALogoutViewModel.LogoutState.Error) {
               // On error, messageStatus is added only when the code parses, while ResponseCode is
               // added whenever a trace exists.
               activity.showProgress(false)

                PerformanceTracer.getInstance().getTrace(
                    activity.savedToken
                )?.also { trace ->

                    ErrorCodeParser.parse(value.errorCode)?.let {
                        trace.putAttribute("messageStatus", value.errorType)
                    }
                    trace.putAttribute("ResponseCode", value.errorCode)
                    PerformanceTracer.getInstance().stopTrace(
                        activity.savedToken
                    )
                }

            } else if (value is MFALogoutViewModel.LogoutState.Loading) {
                activity.showProgress(true)
            } else if (value is MFALogoutViewModel.LogoutState.Empty) {
            }

        }
    }


    /**
     * A POST JSON request whose success listener is typed as MessageCountListener.
     */
    class JsonPostRequest(
        url: String,
        jsonObject: JSONObject, messageCountListener: MessageCountListener,
        errorListener: Response.ErrorListener,
    ) : JsonObjectRequest(Request.Method.POST, url, jsonObject, messageCountListener, errorListener)


    /**
     * Parses the trusted-auth response with the keys given by sendTrustedAuthRequest. Success with
     * a token ID starts the badge-count request. A non-success status or malformed JSON restores
     * the message card and menu. Whenever this listener stops the trace, it also sets the
     * message-count half of the dashboard gate.
     */
    class MessageCountListener(
        private val responseKey: String,
        private val codeKey: String,
        private val successCode: String,
        private val detailKey: String,
        private val detailKeyValue: String,
        private val traceName: String,
        private val activity: HomePageActivity,
        private val messageKey: String
    ) : Response.Listener<JSONObject> {
        override fun onResponse(response: JSONObject?) {
            Log.d(tag, "$response")
            try {
                val getMessage =
                    response?.getJSONObject(responseKey)
                // A null String compared with equals is false unless successCode is also null, so
                // a null response goes to the else branch.
                if (getMessage?.getString(codeKey).equals(successCode, ignoreCase = true)) {
                    // The trusted token ID asks for the unread count. getString throws JSONException
                    // when the key is missing, which sends control to the catch block.
                    val messageCount: String? = response?.getJSONObject(detailKey)
                        ?.getString(detailKeyValue)
                    PerformanceTracer.getInstance().getTrace(traceName)?.let {
                        it.putAttribute("ResponseCode", "0000")
                        PerformanceTracer.getInstance().stopTrace(traceName)
                        activity.setDashboardTracked(true)
                        activity.dispatchDashboardTrack()
                    }
                    if (messageCount != null) activity.getSecureChatMessageCount(messageCount)
                } else {
                    // getString throws for a missing key, so a status without statusDesc ends in
                    // the catch block.
                    val errorCode: String? = getMessage?.getString(codeKey)
                    val errorMsg: String? = getMessage?.getString(messageKey)
                    PerformanceTracer.getInstance().getTrace(traceName)?.let { trace ->
                        errorCode?.let {
                            trace.putAttribute("ResponseCode", errorCode)
                        }

                        PerformanceTracer.getInstance().stopTrace(traceName)
                        activity.setDashboardTracked(true)
                        activity.dispatchDashboardTrack()
                    }
                    Log.d(
                        "$tag getMessageCount",
                        "errorCode: $errorCode"
                    )
                    Log.d("$tag getMessageCount", "errorMsg: $errorMsg")
                    activity.isTrustedCall = false
                    // Throws a NullPointerException if messageLayout was never assigned.
                    activity.messageLayout!!.setEnabled(true)
                    activity.invalidateOptionsMenu()
                }
            } catch (e: JSONException) {
                // Malformed JSON restores the card and menu and stops the trace without tagging
                // it.
                activity.isTrustedCall = false
                activity.messageLayout!!.setEnabled(true)
                activity.invalidateOptionsMenu()
                Log.e(tag, "Exception in JSON", e)
                PerformanceTracer.getInstance().stopTrace(traceName)

                activity.setDashboardTracked(true)

                activity.dispatchDashboardTrack()
            }
        }
    }

    /**
     * The badge-count response: a "0000" status stores the unread count from
     * responsePayloadData.badgeCount; every branch re-enables the message card.
     */
    class BadgeCountListener(
        private val traceName: String,
        private val activity: HomePageActivity
    ) : Response.Listener<JSONObject> {
        override fun onResponse(response: JSONObject?) {
            Log.d(tag, "$response")
            try {
                val status = response?.getJSONObject("responseMetaData")
                // The trace is tagged and stopped before the status is checked, so both outcomes
                // close it.
                PerformanceTracer.getInstance().getTrace(traceName)?.let { trace ->
                    status?.getString("statusCode")?.let { trace.putAttribute("ResponseCode", it) }
                    PerformanceTracer.getInstance().stopTrace(traceName)
                }
                // badgeCount arrives as a string and is converted with toInt before being stored
                // as the unread count. refreshNavigationMenu then redraws the menu.
                if (status?.getString("statusCode").equals("0000", ignoreCase = true)) {
                    val msgCount = response?.getJSONObject("responsePayloadData")
                        ?.getString("badgeCount")?.toInt()
                    if (msgCount != null) {
                        activity.dataStore!!.setInt(
                            activity.getString(R.string.unread_message_count),
                            msgCount
                        )
                    }
                    activity.refreshNavigationMenu()
                } else {
                    Log.d("$tag getMessageCount", "errorCode: " + status?.optString("statusCode"))
                }
            } catch (e: JSONException) {
                Log.e(tag, "Exception in JSON", e)
                PerformanceTracer.getInstance().stopTrace(traceName)
            }
            // Runs after the success, status-error and JSON-error outcomes alike. The card is
            // re-enabled and redrawn from whatever count is stored.
            activity.isTrustedCall = false
            activity.messageLayout!!.isEnabled = true
            activity.updateMessageCountView()
        }
    }

    companion object {
        /**
         * Set by onActivityResult when request 110 is cancelled. It lives in the companion object,
         * so it is shared across instances of the activity.
         */
        @JvmField
        var updateInstalled: Boolean = false

        /**
         * TAG is the full name,
         * com.selvilor.specialtyrx.ui.activities.homemodule.HomePageActivity, while tag is the
         * short name, HomePageActivity.
         */
        val TAG: String = HomePageActivity::class.java.canonicalName

        val tag: String = HomePageActivity::class.java.simpleName
    }
}
