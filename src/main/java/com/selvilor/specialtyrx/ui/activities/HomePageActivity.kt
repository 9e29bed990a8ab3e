/*
 * Drives the home screen of the pharmacy app: it keeps the dashboard cards, reminder choices,
 * contact-number views and a set of visibility and completion flags, and it sends Volley requests
 * such as the token-expiry call and the secure chat badge count. Each request's URL string is
 * passed to p4.j_2.a().c before sending and to d when a response or error is handled. The error
 * and response handlers write a ResponseCode attribute where they can and set the matching
 * completion flag before calling recordServiceTimesCompletion. The companion object holds
 * permission request codes and static callbacks that receive the activity as a parameter.
 */
package com.selvilor.specialtyrx.ui.activities

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.format.Time
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.VolleyLog
import com.android.volley.toolbox.JsonObjectRequest
import com.selvilor.specialtyrx.R
import com.selvilor.specialtyrx.SpecialtyRxApp
import com.selvilor.specialtyrx.api.models.response.ExpireTokenResponse
import com.selvilor.specialtyrx.api.models.response.RetrieveAccountBalanceResponseModel
import com.selvilor.specialtyrx.ui.activities.loginmodule.MFALogoutViewModel
import com.selvilor.specialtyrx.utils.j_2
import com.selvilor.specialtyrx.utils.n_2
import com.selvilor.specialtyrx.utils.s_2
import com.selvilor.specialtyrx.view.FontableTextView
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.gson.Gson
import org.json.JSONObject
import java.text.DecimalFormat
import java.util.ArrayList
import java.util.Date
import java.util.HashMap

/**
 * Hilt_HomePageActivity is the base class Hilt generates for an injected activity; this class also
 * implements View.OnClickListener, while the contact numbers use the separate
 * contactUsClickListener.
 */
class HomePageActivity : Hilt_HomePageActivity(), View.OnClickListener {

    /**
     * Every request below goes through mServer with a safe call, so while it is null no request is
     * sent and expireTokenRequest is set to null.
     */
    private var mServer: r4.b_2? = null

    private var updateCardsWrapper: View? = null
    private var accountBalanceCard: View? = null
    private var upcomingRemindersCard: View? = null
    private var pastDueRemindersCard: View? = null
    private var makePaymentNowCard: View? = null
    var newMessageCard: View? = null
    var readyRefillsCard: View? = null
    private var accountBalanceAmount: TextView? = null
    private var accountBalanceDescriptionSymbol: TextView? = null
    private var accountBalanceDescription: TextView? = null
    private var makePaymentBalance: TextView? = null
    private var makePaymentBalanceSymbol: TextView? = null
    private var mRefillAsGuestCard: View? = null
    private var tryMessagingCard: View? = null
    private var tryMessagingClose: ImageView? = null
    private var overDueReminders: List<com.selvilor.specialtyrx.data.models.b_2>? = null
    /**
     * Set only by filterForSingleAlarms, which resets it to null before each scan.
     */
    private var upcomingReminder: com.selvilor.specialtyrx.data.models.b_2? = null
    var accountBalanceCardVisible = false
    private var pastDueCardVisible = false
    private var upcomingCardVisible = false
    var makePaymentCardVisible = false
    var newMessagingCardVisible = false
    private var newMessageCardVisible = false
    var refillCardVisible = false
    var disableChatIcon = false
    private var accountTypeLayout: View? = null
    private var accountTypeIcon: ImageView? = null
    private var accountTypeText: TextView? = null
    var viewPrescriptions: ImageView? = null
    private var readyRefillsCount: TextView? = null
    private var newMessageCount: TextView? = null
    var viewOrders: ImageView? = null
    var refillPrescriptions: ImageView? = null
    var isFromWebSignout = false
    private var mResumedTimestamp: Date? = null
    private var countRxsReadyForRefill = 0
    var isTrustedAuthenticateComplete: Boolean = false
    var timesToSendToNextScreen: ArrayList<String> = ArrayList<String>()
    var isUserLoggedIn: Boolean = false
    var isFingerprintEnrolled: Boolean = false
    private val isSecureChatEnabled = true
    var isImpCookie: Boolean = false

    var mMessageReceiverLogout: BroadcastReceiver? = null

    var mMessageReceiver: BroadcastReceiver? = null

    var mNewSecureMessageReceiver: BroadcastReceiver? = null

    private var mMessageReceiverFirebaseTrash: BroadcastReceiver? = null
    private var installedStateListener: InstallStateUpdatedListener? = null
    private var appUpdateManager: AppUpdateManager? = null

    var context: Context? = null
    private var savedLoginToken = ""
    private var fepContact: FontableTextView? = null
    private var fepTTY: FontableTextView? = null
    private var nonFepContact: FontableTextView? = null
    private var nonFepTTY: FontableTextView? = null
    private var nonFepContactLayout: LinearLayout? = null
    private var fepContactLayout: RelativeLayout? = null
    var isGetRxHistoryComplete: Boolean = false
    private var mFirebaseRemoteConfig: FirebaseRemoteConfig? = null
    /**
     * Being lateinit, reading it before it is assigned throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var intent: Intent

    private var mFirebaseConfigUtil: j_2? = null
    private var isMFAFlagEnabled = true

    // Logout ViewModel
    private var mfaLogoutViewModel: MFALogoutViewModel? = null
    private var mfaRefreshViewModel: RefreshViewModel? = null
    /**
     * isRetrieveAccBalComplete and isBadgeCountComplete, like isTrustedAuthenticateComplete and
     * isGetRxHistoryComplete, are set to true by the handlers below just before
     * recordServiceTimesCompletion runs.
     */
    private var isRetrieveAccBalComplete = false
    private var isRetrieveFormOfPayComplete = false
    var isBadgeCountComplete:Boolean = false
    /**
     * These hold the URL strings passed to p4.j_2.a(); expireTokenForFBPerf is assigned in
     * expireTokenApiCall and read in errorListener, and while one is null the lookups receive
     * null.
     */
    private var retrieveAccountBalanceForFBPerf: String? = null
    private var retrieveFormOfPaymentForFBPerf: String? = null
    private var expireTokenForFBPerf: String? = null
    private var logoutURLForFBPerf: String? = null
    private var refreshURLForFBPerf: String? = null
    private var refreshTraceUrl: String? = null

    var mfaNewErrors = false
    var specialtyRxDao: y4.b_2? = null

    /**
     * Because this is a lambda and not an object expression, this refers to the activity, so
     * onExpireTokenSuccess receives the activity and the parsed ExpireTokenResponse.
     */
    private var getexpireTokenSuccessListener: Response.Listener<ExpireTokenResponse> =
        Response.Listener {
            onExpireTokenSuccess(this, it)
        }
    /**
     * The progress indicator that expireTokenApiCall turns on is turned off first, so it is hidden
     * even when the error has no details; the "no message", "no network message" and -1 defaults
     * stay when the error or its parts are null.
     */
    private var errorListener: Response.ErrorListener = Response.ErrorListener {
        showProgress(false)
        var message: String? = "no message"
        var networkMessage = "no network message"
        var networkCode = -1
        if (it != null) {

            // The lookup uses expireTokenForFBPerf, so this listener records its result against
            // the token-expiry URL set in expireTokenApiCall.
            val trace = p4.j_2.a().b(expireTokenForFBPerf)
            if (trace != null) {
                // The ResponseCode attribute is written only when b_2.b returns a non-null value
                // for the error message.
                val errorInfo = com.selvilor.specialtyrx.utils.b_2.b(it.message)
                if (errorInfo != null) {
                    trace.putAttribute("ResponseCode", errorInfo.a().toString())
               }
                // d is called only inside the trace != null branch.
                p4.j_2.a().d(expireTokenForFBPerf)
            }

            if (it.message != null) message = it.message
            if (it.networkResponse != null) {
                // The raw response body is decoded as UTF-8; a body holding the bytes of
                // {"error":1} is logged as that text.
                if (it.networkResponse.data != null) networkMessage =
                    String(it.networkResponse.data, Charsets.UTF_8)
                networkCode = it.networkResponse.statusCode
            }
        }
        Log.d(" HomePageActivity@@@@", "Received error:" + "\n\n" + "\tmessage:\t" + message
                    + "\n" + "\tnetworkMessage" + "\t" + networkMessage + "\n" + "\tnetworkCode" + "\t" +
                networkCode)


        Log.d("HomePageActivity@@@", "Volley error$it")

    }

    // Dials the tapped contact number, or asks for the call permission first
    private val contactUsClickListener = View.OnClickListener { view ->
        var callIntent: Intent? = null
        // In each branch, when n_2.b returns false the permission request goes out through n_2.e
        // with that number's request code and callIntent stays null, so nothing is dialed on this
        // tap.
        when (view.id) {
            // The mapping is: line2 uses REQUEST_CALL_FEP (25), line4 uses REQUEST_CALL_FEP_TTY
            // (26), non_fep_phone uses REQUEST_CALL_PHONE_HOME_SCREEN (13) and tty_text_non_fep
            // uses REQUEST_CALL_TTY (24).
            R.id.contact_us_line2_phone ->
                if (!n_2.b(this, "android.permission.CALL_PHONE")) {
                    n_2.e(this, "android.permission.CALL_PHONE", REQUEST_CALL_FEP)
                } else {
                    callIntent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + getString(R.string.fep_phone_number)))
                }
            R.id.contact_us_line4_phone ->
                if (!n_2.b(this, "android.permission.CALL_PHONE")) {
                    n_2.e(this, "android.permission.CALL_PHONE", REQUEST_CALL_FEP_TTY)
                } else {
                    callIntent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + getString(R.string.fep_tty_phone_number)))
                }
            R.id.non_fep_phone ->
                if (!n_2.b(this, "android.permission.CALL_PHONE")) {
                    n_2.e(this, "android.permission.CALL_PHONE", REQUEST_CALL_PHONE_HOME_SCREEN)
                } else {
                    callIntent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + getString(R.string.phone_number)))
                }
            R.id.tty_text_non_fep ->
                if (!n_2.b(this, "android.permission.CALL_PHONE")) {
                    n_2.e(this, "android.permission.CALL_PHONE", REQUEST_CALL_TTY)
                } else {
                    callIntent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + getString(R.string.tty_phone_number)))
                }
        }
        // Any other view id leaves callIntent null, so a click from a view not listed above does
        // nothing.
        if (callIntent != null) {
            startActivity(callIntent)
        }
    }
    private var expireTokenRequest: Request<*>? = null

    /**
     * Both branches build the same body from specialtyRxDao?.S() and use the same URL; the only
     * difference is whether u4.f_2 or u4.e_2 builds the request. When specialtyRxDao is null, p0()
     * yields null and the else branch is taken.
     */
    private fun expireTokenApiCall() {
        if (specialtyRxDao?.p0() == true) {
            val body = u4.g_2(specialtyRxDao?.S())

            // The path is appended directly to the resource string, so any separating slash has to
            // come from the resource value.
            expireTokenForFBPerf=SpecialtyRxApp.getCVSApplicationContext().getString(R.string.host_api_mfa_base_url)+"specialty/token/expire/V1"
            p4.j_2.a().c(expireTokenForFBPerf)

            expireTokenRequest =
                mServer?.a(u4.f_2(mServer?.b(), body, getexpireTokenSuccessListener, errorListener))

        } else {
            val tookenBody = u4.g_2(specialtyRxDao?.S())

            expireTokenForFBPerf=SpecialtyRxApp.getCVSApplicationContext().getString(R.string.host_api_mfa_base_url)+"specialty/token/expire/V1"
            p4.j_2.a().c(expireTokenForFBPerf)

            expireTokenRequest =
                mServer?.a(u4.e_2(mServer?.b(), tookenBody, getexpireTokenSuccessListener, errorListener)
                )

        }
        // The progress indicator is shown after the request is built and is hidden again in
        // errorListener.
        showProgress(true)
    }


    /**
     * This method picks the first reminder that either repeats or is a single alarm still in the future
     */
    private fun filterForSingleAlarms(list: List<com.selvilor.specialtyrx.data.models.b_2>) {
        // The current time is taken in the device's current timezone so the comparison below
        // matches the reminder times against local now.
        val todayTime = Time()
        todayTime.setToNow()
        todayTime.switchTimezone(Time.getCurrentTimezone())
        // Cleared first so that the field is null when no reminder qualifies. For example, a list
        // holding a past ONCE reminder followed by a repeating one selects the repeating one, and
        // a list of only past ONCE reminders leaves null.
        upcomingReminder = null
        for (i in list.indices) {
            val reminder = list[i]
            if (reminder.h() !== com.selvilor.specialtyrx.data.models.b_2.b_3.ONCE) {
                upcomingReminder = reminder
                break
            } else {
                // Time.compare must be strictly greater than zero, so a single alarm set exactly
                // to now is skipped.
                if (Time.compare(reminder.n(), todayTime) > 0) {
                    upcomingReminder = reminder
                    break
                }
            }
        }
    }

    /**
     * This method formats the values getting from backend with exactly two decimal places
     * @param accountBalance this is the response value to be formatted
     * @return value with two decimal values
     */
    private fun formatDecimalValue(accountBalance: Double): String {
        // The pattern always gives two decimals: 12.5 becomes "12.50", 0.0 becomes "0.00" and
        // 3.456 becomes "3.46". DecimalFormat built from a pattern uses the default locale's
        // symbols, so some locales show a comma as the separator.
        val df = DecimalFormat("0.00")
        return df.format(accountBalance)
    }


    //----------------To get secure chat message count for badge count-----

    fun getSecureChatMessageCount(tokenID: String) {
        val secureChatBaseUrl =
            SpecialtyRxApp.getCVSApplicationContext().getString(R.string.host_api_secure_chat_base_url)
        // Unlike the token URL, a slash is inserted between the base URL and the path here.
        val url =
            "$secureChatBaseUrl/secureChat/1.0/badgeCount"
        val params = HashMap<String, String>()
        params["apiKey"] = getString(R.string.api_key)
        params["appName"] = "SPL_APP"
        params["channelName"] = "MOBILE"
        params["lineOfBusiness"] = "Specialty"
        params["deviceType"] = "AND_MOBILE"
        params["deviceToken"] = "7777"// hardcoded value
        params["deviceID"] = s_2.d(this)
        params["tokenID"] = tokenID

        // The request body is built from params by c5.a_2, so every key above is sent in the POST
        // body.
        val body: JSONObject = c5.a_2(params).a()

        Log.d(TAG, "URL getMessageCount: $url")
        // The same url string is later passed to b and d in the error callback.
        p4.j_2.a().c(url)
        // Success handling is given to ResponseMetaDataListener together with the metadata key
        // names, the expected status "0000", the url and this activity.
        val badgeCountRequest = JsonObjectRequest(
            Request.Method.POST, url, body,
            ResponseMetaDataListener(
                "responseMetaData",
                "statusCode",
                "0000",
                url,
                this,
                "responsePayloadData",
                "badgeCount",
                "statusDesc"
            ) ,
            { error ->
                if (error != null) {
                    // The attribute is written only when both the error and the b_2.b result are
                    // non-null; the steps after this block run on every error.
                    val errorInfo = com.selvilor.specialtyrx.utils.b_2.b(error.message)
                    if (errorInfo != null){
                        val trace = p4.j_2.a().b(url)
                        if (trace != null) {
                            trace.putAttribute("ResponseCode", errorInfo.a().toString())
                        }
                    }
                }
                p4.j_2.a().d(url)
                // Marks the badge call finished before recordServiceTimesCompletion reads the
                // flags.
                isBadgeCountComplete=true
                recordServiceTimesCompletion()
                VolleyLog.d(TAG, "!@#$%^&*()Error: " + error.message);
                disableChatIcon = false
                // This assumes newMessageCard has been assigned before the error arrives; the chat
                // icon and the message card are enabled again, and the options menu and count view
                // are refreshed.
                newMessageCard!!.isEnabled = true
                invalidateOptionsMenu()
                updateMessageCountView()
            }
        )
        // Sixty-second timeout, zero retries and a backoff multiplier of 1, so the badge count is
        // tried once and fails after at most one minute.
        val retryPolicy = DefaultRetryPolicy(60 * 1000, 0, 1f)
        badgeCountRequest.retryPolicy = retryPolicy
        SpecialtyRxApp.getCVSApplicationContext().addToRequestQueue(badgeCountRequest)
    }


    /**
     * The handlers here are static, so each one is given the HomePageActivity explicitly and
     * changes its fields through that parameter.
     */
    companion object {
        /**
         * Four of these codes (13, 24, 25 and 26) are passed to n_2.e by contactUsClickListener,
         * one per phone number.
         */
        const val REQUEST_LOCATION_HOME_SCREEN = 11
        const val REQUEST_CALL_PHONE_HOME_SCREEN = 13
        const val REQUEST_LOCATION_REFILL_PRESCRIPTION = 14
        const val REQUEST_LOCATION_VIEW_PRESCRIPTION = 15
        const val REQUEST_LOCATION_GUEST_REFILL = 16
        const val REQUEST_CALL_PHONE_TERMS_PRIVACY = 17
        const val REQUEST_CALL_PHONE = 23
        const val REQUEST_CALL_TTY = 24
        const val REQUEST_CALL_FEP = 25
        const val REQUEST_CALL_FEP_TTY = 26
        const val IN_APP_UPDATE_REQUEST_CODE = 110
        private val TAG = HomePageActivity::class.java.canonicalName
        /**
         * Being in the companion object, this flag is shared by all instances for the life of the
         * process.
         */
        private var USER_CANCELLED_APP_UPDATE = false

        /**
         * The JSON is parsed with Gson into RetrieveAccountBalanceResponseModel. When a trace is
         * found, ResponseCode is first set to "0000" and then set again on trace1 from the model's
         * statusCode, and only then are the completion flag and recordServiceTimesCompletion
         * reached.
         */
        private fun onFetchAccountBalanceResponse(
            activity: HomePageActivity,
            response: JSONObject
        ) {
            Log.d(TAG, "Response :: $response")
            val trace = p4.j_2.a().b(activity.retrieveAccountBalanceForFBPerf)
            val responseModel = Gson().fromJson(
                response.toString(),
                RetrieveAccountBalanceResponseModel::class.java
            )
            if (trace != null) {
                trace.putAttribute("ResponseCode","0000")
                val trace1 = p4.j_2.a().b(activity.retrieveAccountBalanceForFBPerf)

                if (trace1 != null) {
                    trace1.putAttribute("messageStatus",
                        responseModel.statusDesc)
                    trace1.putAttribute("ResponseCode",
                        responseModel.statusCode)
                    p4.j_2.a().d(activity.logoutURLForFBPerf)
                }

                p4.j_2.a().d(activity.retrieveAccountBalanceForFBPerf)
                activity.isRetrieveAccBalComplete = true

                activity.recordServiceTimesCompletion()
            }
            // The cache update and the card update run on every response, whether or not a trace
            // was found.
            SpecialtyRxApp.getCVSApplicationContext().setCachedAccountBalanceResponse(responseModel)
            activity.updateAccountBalanceCard(responseModel)
        }


        /**
         * The history-complete flag and recordServiceTimesCompletion are reached only when the
         * error, the b_2.b result and the trace are all non-null; otherwise only the log line
         * runs.
         */
        private fun onRxHistoryDetailsError(url: String, activity: HomePageActivity, error: VolleyError?) {
            if (error != null) {
                Log.d(
                    tag(),
                    "Received error getRxHistoryDetails" + error.message
                )

                // perf trace
                val errorInfo = com.selvilor.specialtyrx.utils.b_2.b(error.message)
                if (errorInfo != null) {
                    val trace = p4.j_2.a().b(url)
                    if (trace != null) {
                        trace.putAttribute("ResponseCode", errorInfo.a().toString())
                        p4.j_2.a().d(url)
                        activity.isGetRxHistoryComplete = true
                        activity.recordServiceTimesCompletion()
                    }
                }

            }
        }

        /**
         * Logs the message and changes no state.
         */
        private fun onFetchRxListError(error: VolleyError?) {
            if (error != null) {
                Log.d(TAG, "Received error" + error.message)
            }
        }

        /**
         * Exposes the private TAG to code outside the companion object.
         */
        fun tag(): String {
            return TAG
        }

        /**
         * Unlike onRxHistoryDetailsError, d(url), the completion flag and
         * recordServiceTimesCompletion run on every call, and only the ResponseCode attribute
         * depends on the error being parsed.
         */
        private fun onTrustedLoginTokenError(url: String, activity: HomePageActivity, error: VolleyError?) {
            if (error != null) {
                val errorInfo = com.selvilor.specialtyrx.utils.b_2.b(error.message)
                if (errorInfo != null) {
                    val trace = p4.j_2.a().b(url)
                    if (trace != null) {
                        trace.putAttribute("ResponseCode", errorInfo.a().toString())
                    }
                }
            }
            p4.j_2.a().d(url)
            activity.isTrustedAuthenticateComplete = true
            activity.recordServiceTimesCompletion()

            VolleyLog.d(TAG, "!@#$%^&*()Error: " + error!!.message);
            // Enables the chat icon and message card again and refreshes the options menu so the
            // menu reflects the change.
            activity.disableChatIcon = false
            activity.newMessageCard!!.isEnabled = true
            activity.invalidateOptionsMenu()
        }

        /**
         * Nothing happens for a null error; otherwise the message and the HTTP status are written
         * to the trace when present, with the status turned into a string, so 503 is stored as
         * "503".
         */
        private fun onFetchAccountBalanceError(activity: HomePageActivity, error: VolleyError?) {
            if (error != null) {
                val trace = p4.j_2.a().b(activity.retrieveAccountBalanceForFBPerf)
                if (trace != null) {
                    if (error.message != null) {
                        trace.putAttribute("messageStatus", error.message)
                    }
                    if (error.networkResponse != null) {
                        trace.putAttribute("ResponseCode", "" + error.networkResponse.statusCode)
                    }
                    p4.j_2.a().d(activity.logoutURLForFBPerf)
                    p4.j_2.a().d(activity.retrieveAccountBalanceForFBPerf)
                    activity.isRetrieveAccBalComplete = true
                    activity.recordServiceTimesCompletion()
                }
                Log.d(tag(), "Received error" + error.message)
            }
        }
    }


}
