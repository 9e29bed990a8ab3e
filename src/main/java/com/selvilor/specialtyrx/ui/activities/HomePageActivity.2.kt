/*
 * The home screen activity that ties sign-in state to what the user can reach: it requests a
 * trusted chat token, puts the screen back into a signed-out state after token expiry, opens guest
 * refill and secure-message web flows, and listens for in-app broadcasts. Four receivers each hand
 * work to another method: "logout" calls expireTokenApiCall, "refreshTokenMfa" calls the refresh
 * view model with the stored tokens, "firebasetrash" closes a performance trace, and "BADGE_COUNT"
 * calls updateSecureChatView. The DAO and view fields are read with !!, so they must be assigned
 * before any of these paths run. Performance traces are started under a string key, and later code
 * looks them up under a key.
 */
package com.selvilor.specialtyrx.ui.activities

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.ImageView
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Response
import com.selvilor.specialtyrx.R
import com.selvilor.specialtyrx.SpecialtyRxApp
import com.selvilor.specialtyrx.api.models.response.ExpireTokenResponse
import com.selvilor.specialtyrx.ui.activities.loginmodule.MFALoginActivity
import com.selvilor.specialtyrx.utils.ChatNotificationUtils
import com.selvilor.specialtyrx.utils.DeviceUtils
import com.selvilor.specialtyrx.utils.GPSTracker
import com.selvilor.specialtyrx.utils.WebUrlUtils
import com.google.firebase.perf.metrics.Trace
import dagger.hilt.android.AndroidEntryPoint
import f5.ConfigEntry
import java.util.ArrayList
import java.util.HashMap
import p4.Analytics
import p4.PerfMonitor
import y4.SpecialtyRxDao

@AndroidEntryPoint
class HomePageActivity : MFACompatActivity(), View.OnClickListener {
    /**
     * Read with !! by the trusted-login call and the expire-token listener, so it must be set
     * before either runs or they throw NullPointerException.
     */
    var specialtyRxDao: SpecialtyRxDao? = null

    /**
     * Holds the receiver for "BADGE_COUNT" broadcasts that initializeRecieverForBadgeCount
     * registers.
     */
    private var mNewSecureMessageReceiver: BroadcastReceiver? = null
    var refillPrescriptions: ImageView? = null
    var viewPrescriptions: ImageView? = null
    var viewOrders: ImageView? = null
    var newMessageCard: View? = null
    var readyRefillsCard: View? = null
    private var intent: Intent? = null
    /**
     * When true, the expire-token success listener also clears the stored login token and the
     * cached login response, not just the screen state.
     */
    var isFromWebSignout = false


    /**
     * Chooses the refresh endpoint in the refresh receiver: true uses the v3 URL resource, false
     * uses the v1 one.
     */
    var mfaNewErrors = false


    var context: Context? = null




    /**
     * These four flags are all reset to false when the expire-token call succeeds.
     */
    var newMessagingCardVisible = false
    var accountBalanceCardVisible = false
    var makePaymentCardVisible = false
    var refillCardVisible = false

    /**
     * Picks the login screen for a secure-message deep link when signed out: true opens
     * MFALoginActivity, false opens LoginActivity.
     */
    private var isMFAFlagEnabled: Boolean = false
    /**
     * When true, a secure-message deep link opens the web view directly, without going through a
     * login screen.
     */
    var isUserLoggedIn: Boolean = false




    /**
     * Builds a form of device and app fields plus the stored login token and queues one POST-style
     * request; the result is handled asynchronously by the listener and the error lambda, after
     * this method has already returned.
     */
    private fun getTrustedLoginToken() {

        // The same URL string serves as the request address, the performance trace key, and the
        // key that the listener and error handler receive.
        val trustedLoginURL = SpecialtyRxApp.getCVSApplicationContext().getString(R.string.host_api_secure_chat_base_url) + "/secureChat/1.0/trustedAuthenticate"


        val params = HashMap<String, String>()
        val apiKey = this.getString(R.string.api_key)

        params["apiKey"] = apiKey
        params["appName"] = "SPL_APP"
        params["channelName"] = "MOBILE"
        params["lineOfBusiness"] = "Specialty"
        params["deviceType"] = "AND_MOBILE"
        params["deviceToken"] = "7777"

        params["deviceID"] = DeviceUtils.getAndroidId(this)

        // The token comes from the DAO's stored login token, so this call only makes sense once a
        // login has stored one.
        params["tokenID"] = specialtyRxDao!!.loginToken
        val body = c5.PayloadBuilder(params).build()

        Log.d(TAG, "URL getMessageCount: $trustedLoginURL")
        PerfMonitor.getInstance().startTrace(trustedLoginURL)

        // The listener is given the response key names to read, the expected status code "0000",
        // the URL and this activity.
        val q1 = TrustedLoginResponseListener("responseMetaData", "statusCode", "0000", "responsePayloadData", "tokenID", trustedLoginURL, this, "statusDesc")

        // On failure, the error and the same URL and activity are forwarded to
        // trustedLoginTokenError.
        val trustedLoginTokenRequest = TrustedLoginRequest(trustedLoginURL, body, q1) { e1 -> trustedLoginTokenError(trustedLoginURL, this@HomePageActivity, e1) }

        // The timeout is 30000 * 2 = 60000 ms with 0 retries, so a slow server gets exactly one
        // attempt of up to a minute.
        trustedLoginTokenRequest.retryPolicy = DefaultRetryPolicy(30000 * 2, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)

        // The chat entry stays disabled until the trusted login call returns
        disableChatIcon = true
        // The message card is disabled as well as the chat icon, so neither entry can be used
        // while the request is in flight.
        newMessageCard!!.isEnabled = false
        // Asks Android to recreate the options menu so the changed disableChatIcon flag is read
        // again.
        invalidateOptionsMenu()
        Log.e("trusted call", "called")
        // Volley sends the request on its own threads; nothing here waits for it.
        SpecialtyRxApp.getCVSApplicationContext().addToRequestQueue(trustedLoginTokenRequest)
    }


    // Puts the home screen back into its signed-out state once the token has been expired
    private fun getexpireTokenSuccessListener(): Response.Listener<ExpireTokenResponse> {
        // A null response only hides the progress indicator and leaves the screen unchanged.
        return Response.Listener { response ->
            showProgress(false)
            if (response != null) {
                Log.d("HomePageActivity", "EDIT" + response.statusDesc)
                Log.d("LogoutSuccess", " Success, navigating to home screen")
                showProgress(false)
                Log.e("Signout@@@@@", "Signout")
                // The trace is found under expireTokenForFBPerf and tagged with the response
                // status before being stopped.
                val trace: Trace? = PerfMonitor.getInstance().getTrace(expireTokenForFBPerf)
                if (trace != null) {
                    trace.putAttribute("messageStatus", response.statusDesc)
                    trace.putAttribute("ResponseCode", "0000")
                    PerfMonitor.getInstance().stopTrace(logoutURLForFBPerf)
                }
                // The unread-message count is zeroed under a key taken from a string resource, so
                // the badge starts empty on the signed-out screen.
                specialtyRxDao!!.putInt(getString(R.string.unread_message_count), 0)
                // A plain expiry keeps the stored token; only a web sign-out wipes it and the
                // cached login response.
                if (isFromWebSignout) {
                    specialtyRxDao!!.setLoginToken("")
                    SpecialtyRxApp.getCVSApplicationContext().setCachedLoginResponse(null)
                }
                // Shows the sign-in area and swaps the three home tiles to their locked images.
                findViewById<View>(R.id.sign_in_layout).visibility = View.VISIBLE
                refillPrescriptions!!.setImageResource(R.drawable.refill_prescription_teardrop_locked)
                viewOrders!!.setImageResource(R.drawable.view_orders_teardrop_locked)
                viewPrescriptions!!.setImageResource(R.drawable.view_prescriptions_teardrop_locked)
                readyRefillsCard!!.visibility = View.GONE
                refillCardVisible = false
                newMessagingCardVisible = false
                makePaymentCardVisible = false
                accountBalanceCardVisible = false
                // The "Account Balance" preference is turned off alongside the in-memory flag so
                // the stored value matches.
                specialtyRxDao!!.putBoolean("Account Balance", false)
                showOrHideFEPNumbers()
            }
        }
    }

    /**
     * Reads the device location, finds the guest-refill URL in the app's loaded configuration, and
     * opens it in a web activity with environment, key, channel and location query parameters.
     */
    private fun guestRefillAllowedPermission() {
        var manualRefillConfigUrl = ""
        val gpsTracker = GPSTracker(this)
        val lat = gpsTracker.latitude
        val lon = gpsTracker.longitude
        if ((application as SpecialtyRxApp).responseData != null) {
            val entryList: ArrayList<ConfigEntry> =
                (application as SpecialtyRxApp).responseData.entries
            if (entryList.isNotEmpty()) {
                // Every enabled entry named "GuestRefill" (case ignored) with type 2 overwrites
                // the URL, so the last match in the list wins.
                for (rf in entryList) {
                    if (rf.isEnabled && "GuestRefill".equals(
                            rf.name,
                            ignoreCase = true
                        ) && rf.type == 2
                    ) {
                        manualRefillConfigUrl = rf.refURL
                    }
                }
            }
        } else {
            // With no configuration loaded the URL stays empty, so after this dialog no web page
            // is opened and no event is tracked.
            showOkErrorDialog("Could not load configuration")
        }
        // Coordinates were already read when the tracker was created, so GPS is stopped before the
        // URL is built.
        gpsTracker.stopUsingGPS()

        // The expression's value is the analytics event name when a page was opened, or null when
        // no URL was configured.
        val guestRefillStartURL: String? =
            if (!TextUtils.isEmpty(manualRefillConfigUrl)) {
                val envStr = "?env=" + this.getString(R.string.env_name)
                val apiKey = "&apikey=" + this.getString(R.string.fast_api_key)
                val channel = "&channel=Web_MobAnd"

                var url = manualRefillConfigUrl + envStr + apiKey + channel
                // Location is added only when both coordinates are non-zero; for example latitude
                // 40.7 and longitude -74.0 add "&latitude=40.7&longitude=-74.0", while a latitude
                // of 0.0 drops both.
                if (Math.abs(lat) > 0 && Math.abs(lon) > 0) {
                    val latStr = "&latitude=$lat"
                    val longStr = "&longitude=$lon"
                    url += "&mobileAppStyle=true&parentHost=Home&abalf=n" + latStr + longStr
                } else {
                    url += "&mobileAppStyle=true&parentHost=Home&abalf=n"
                }
                // The "tSwitch=true" flag is appended last, only when the device's T switch is on.
                url = if (DeviceUtils.isTSwitchOn(this)) {
                    "$url&tSwitch=true"
                } else {
                    url
                }

                // The web page is started before the event is tracked, and only when a URL was
                // found.
                startWebBasedActivity(url, "Refill prescriptions only")
                "Button Click: Home|Guest Refill Start"
            } else {
                null
            }

        if (guestRefillStartURL != null) {
            Analytics.getInstance(this).trackEvent(guestRefillStartURL)
        }
    }

    /**
     * Same flow as the location-permitted version, but the URL never carries latitude or longitude
     * and GPS is never started.
     */
    private fun guestRefillDeniedPermission() {
        var manualRefillConfigUrl = ""

        if ((application as SpecialtyRxApp).responseData != null) {
            val entryList: ArrayList<ConfigEntry> =
                (application as SpecialtyRxApp).responseData.entries
            if (entryList.isNotEmpty()) {
                for (rf in entryList) {
                    if (rf.isEnabled && "GuestRefill".equals(
                            rf.name,
                            ignoreCase = true
                        ) && rf.type == 2
                    ) {
                        manualRefillConfigUrl = rf.refURL
                    }
                }
            }
        } else {
            showOkErrorDialog("Could not load configuration")
        }

        val guestRefillStartURL: String? =
            if (!TextUtils.isEmpty(manualRefillConfigUrl)) {
                val envStr = "?env=" + this.getString(R.string.env_name)
                val apiKey = "&apikey=" + this.getString(R.string.fast_api_key)
                val channel = "&channel=Web_MobAnd"

                var url = manualRefillConfigUrl + envStr + apiKey + channel
                url += "&mobileAppStyle=true&parentHost=Home&abalf=n"

                url = if (DeviceUtils.isTSwitchOn(this)) {
                    "$url&tSwitch=true"
                } else {
                    url
                }

                startWebBasedActivity(url, "Refill prescriptions only")
                "Button Click: Home|Guest Refill Start"
            } else {
                null
            }

        if (guestRefillStartURL != null) {
            Analytics.getInstance(this).trackEvent(guestRefillStartURL)
        }
    }

    /**
     * Notification handling is left entirely to ChatNotificationUtils with this activity as
     * context.
     */
    private fun handleSecureChatNotifNavigation() {
        ChatNotificationUtils.handleNotification(this)
    }

    /**
     * Sends a secure-message deep link either straight to the web page or, when signed out, to a
     * login screen tagged with the deep-link action.
     */
    private fun handleSecureMessageDeepLink() {
        if (isUserLoggedIn) {
            val secMsgWebUrl =
                WebUrlUtils.buildUrl(this, "secureMessaging", null, "")
            startWebBasedActivity(secMsgWebUrl, "secureMessaging")
        } else {
            if (isMFAFlagEnabled) {
                val intent = Intent(this, MFALoginActivity::class.java).apply {
                    // Both login screens receive the same action string, so either can tell it was
                    // opened by this deep link.
                    action = "secure_message_deeplink"
                }
                // The login page-load trace is started here, before the login activity is
                // launched.
                PerfMonitor.getInstance().startTrace("android_spec_loginscreen_pageload")
                startActivity(intent)
            } else {
                val intent = Intent(this, LoginActivity::class.java).apply {
                    action = "secure_message_deeplink"
                }
                PerfMonitor.getInstance().startTrace("android_spec_loginscreen_pageload")
                startActivity(intent)
            }
        }
    }


    /**
     * The trace key for token refresh results is set each time the "firebasetrash" receiver runs.
     */
    private var refreshTraceUrl: String? = null

    private var mMessageReceiverFirebaseTrash: BroadcastReceiver? = null

    /**
     * The registered receiver copies the refresh outcome from the broadcast extras onto a
     * performance trace and stops it.
     */
    private fun initializeRecieverFireBaseTrash() {

        this.mMessageReceiverFirebaseTrash = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {

                refreshTraceUrl = "specialty/refreshToken"

                PerfMonitor.getInstance().startTrace(refreshTraceUrl?:"specialty/refreshToken")
                val t1: Trace? = PerfMonitor.getInstance().getTrace(refreshTraceUrl?:"specialty/refreshToken")
                val responseCode: String? = intent.getStringExtra("ResponseCode")
                // If the "ResponseCode" extra is missing, nothing is recorded and the trace
                // started above is not stopped here.
                if (null != responseCode) {

                    if (t1 != null) {
                        t1.putAttribute("ResponseCode", responseCode)
                    }
                    val responseMessage: String? = intent.getStringExtra("messageStatus")

                    if (null != responseMessage) {

                        t1!!.putAttribute("messageStatus", responseMessage)
                    }
                    Log.e("messageStatus@@@@@@",intent.getStringExtra("messageStatus").toString() + "")


                    t1!!.stop()
                }
            }
        }

        // From API 33 it is registered as not exported, so broadcasts sent by other apps do not
        // reach it.
        val filter = IntentFilter("firebasetrash")
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(mMessageReceiverFirebaseTrash, filter, RECEIVER_NOT_EXPORTED)
        } else {
            registerReceiver(mMessageReceiverFirebaseTrash, filter)
        }

    }

    private var mMessageReceiverLogout: BroadcastReceiver? = null

    private fun initializeRecieverLogout() {

        this.mMessageReceiverLogout = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                Log.e("Broadcast&@@@@","Broadcast")

                // Each "logout" broadcast triggers one expire-token call; the broadcast's extras
                // are not read.
                expireTokenApiCall()

            }
        }

        val filter = IntentFilter("logout")
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(mMessageReceiverLogout, filter, RECEIVER_NOT_EXPORTED)
        } else {
            registerReceiver(mMessageReceiverLogout, filter)
        }

    }


    /**
     * Set to true while the trusted-login request is pending, together with disabling the message
     * card.
     */
    private var disableChatIcon: Boolean=false

    /**
     * Unlike the other receivers, this one is registered as exported on API 33 and later.
     */
    @SuppressLint("UnspecifiedRegisterReceiverFlag")
    private fun initializeRecieverForBadgeCount() {

        this.mNewSecureMessageReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                // Every "BADGE_COUNT" broadcast refreshes the secure chat view; the intent's
                // extras are not used.
                updateSecureChatView()
            }
        }

        val filter = IntentFilter("BADGE_COUNT")
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(mNewSecureMessageReceiver, filter, RECEIVER_EXPORTED)
        } else {
            registerReceiver(mNewSecureMessageReceiver, filter)
        }

    }

    private var mMessageReceiver: BroadcastReceiver?=null

    /**
     * Read with !! in the refresh receiver, so it must be assigned before any "refreshTokenMfa"
     * broadcast arrives.
     */
    var mfaRefreshViewModel: RefreshViewModel? = null


    var refreshURLForFBPerf: String? = null

    /**
     * These two keys are the trace names the expire-token success listener looks up and stops.
     */
    private var  logoutURLForFBPerf: String? = null
    private var  expireTokenForFBPerf: String? = null

    private  fun initializeRecieverRefreshToken() {

        this.mMessageReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                Log.e("Broadcast&@@@@","Broadcast")

                // The refresh URL is rebuilt on every broadcast, so a change to mfaNewErrors takes
                // effect on the next refresh.
                if (mfaNewErrors){
                    refreshURLForFBPerf =
                        SpecialtyRxApp.getCVSApplicationContext().getString(R.string.host_api_mfa_base_url) + getString(
                            R.string.refresh_api_service_v3_url)}
                else{
                    refreshURLForFBPerf =
                        SpecialtyRxApp.getCVSApplicationContext().getString(R.string.host_api_mfa_base_url) + getString(
                            R.string.refresh_api_service_v1_url)}

                // The trace is keyed by the full refresh URL, the same string later passed as the
                // request URL.
                PerfMonitor.getInstance().startTrace(refreshURLForFBPerf)
                // Tokens come from the DAO singleton rather than the specialtyRxDao field.
                val accessToken=SpecialtyRxDao.getInstance().accessToken
                val splToken=SpecialtyRxDao.getInstance().spToken

                // The refresh call authenticates with the stored tokens sent as cookies
                mfaRefreshViewModel!!.refresh("dfl=on; access_token=$accessToken; SPLTY_TOKEN=$splToken", refreshURLForFBPerf!!)
            }
        }

        val filter = IntentFilter("refreshTokenMfa")
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(mMessageReceiver, filter, RECEIVER_NOT_EXPORTED)
        } else {
            registerReceiver(mMessageReceiver, filter)
        }

    }




    companion object {
        /**
         * Resolves to the simple class name, "HomePageActivity", used as the log tag; getTag
         * exposes it to other classes.
         */
        private val TAG: String = HomePageActivity::class.java.simpleName

        fun getTag(): String {
            return TAG
        }
    }


}
