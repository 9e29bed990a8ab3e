/*
 * Runs the home screen: taps on its tiles lead to reminder screens, login screens or web pages,
 * and it can post a prescription-history request. onClick picks a target by view id. A signed-out
 * user is sent to MFALoginActivity or LoginActivity, chosen by isMFAFlagEnabled. A signed-in user
 * either gets a location permission request or a URL built from the app's feature configuration,
 * opened through startWebBasedActivity. Results from the missed-reason screen and the in-app
 * update flow come back through onActivityResult. Reading rxHistoryDetails queues a Volley POST
 * whose body comes from prescriptionsRequestPostBody and shows a dialog when the reply reports an
 * ERROR status.
 */
package com.selvilor.specialtyrx.ui.activities

import android.Manifest.permission
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.webkit.CookieManager
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.selvilor.specialtyrx.R
import com.selvilor.specialtyrx.SpecialtyRxApp
import com.selvilor.specialtyrx.data.models.Reminder
import com.selvilor.specialtyrx.ui.activities.loginmodule.MFALoginActivity
import com.selvilor.specialtyrx.utils.AppUtils
import com.selvilor.specialtyrx.utils.GPSTracker
import com.selvilor.specialtyrx.utils.PermissionUtils
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.install.InstallStateUpdatedListener
import dagger.hilt.android.AndroidEntryPoint
import f5.EachItem
import org.json.JSONException
import org.json.JSONObject
import p4.AdobeAnalytics
import p4.AdobeTracker
import y4.SpecialtyRxDao
import kotlin.math.abs

/**
 * Hilt injects dependencies through the generated Hilt_HomePageActivity base class.
 */
@AndroidEntryPoint
class HomePageActivity : Hilt_HomePageActivity(), View.OnClickListener {
    /**
     * Must be non-null when the upcomingReminder tile is tapped, because onClick reads its name
     * and type with !!.
     */
    private var upcomingReminder: Reminder? = null
    /**
     * Supplies the first-open check for the screen name, the token ID in the history request body,
     * and the "Account Type" category check on the payment tiles; every use asserts it is
     * non-null. The URL builders in onClick take the token from SpecialtyRxDao.getInstance()
     * instead.
     */
    var specialtyRxDao: SpecialtyRxDao? = null
    val timesToSendToNextScreen = ArrayList<String>()
    /**
     * Gates every login-required tile, picks the authenticated screen name, and decides whether
     * reading rxHistoryDetails sends anything at all.
     */
    var isUserLoggedIn = false
    /**
     * With more than one entry, a tap opens the reminder list; otherwise the first entry opens
     * directly. So it must hold at least one reminder when pastDueReminder is tapped.
     */
    private var overDueReminders: List<Reminder>? = null
    /**
     * When true, signed-out users are sent to MFALoginActivity; otherwise they go to
     * LoginActivity.
     */
    private var isMFAFlagEnabled = false
    var refreshURLForFBPerf: String? = null
        private set
    var mfaRefreshViewModel: RefreshViewModel? = null
        private set

    /**
     * Both this and installedStateListener must be non-null for a cancelled update to unregister
     * the listener.
     */
    private var appUpdateManager: AppUpdateManager? = null
    private var installedStateListener: InstallStateUpdatedListener? = null

    // Opens the missed-reason screen; its result comes back in onActivityResult with request code 0.
    fun getMissedReason(intent: Intent?) {
        // A null intent throws here.
        startActivityForResult(intent!!, 0)
        // The new screen slides up, and this activity keeps still behind it.
        overridePendingTransition(R.anim.slide_up, R.anim.do_nothing)
    }

    /**
     * Gives three possible names. The first-open check on the DAO is only consulted for a
     * signed-out user, so specialtyRxDao may only be null while isUserLoggedIn is true.
     */
    override fun getScreenName(): String {
        if (isUserLoggedIn) {
            return "HM: Home screen - authenticated"
        }
        return if (specialtyRxDao!!.hasAppBeenOpenedBefore()) "HM: Home screen - unauthenticated - non-first app open"
        else "HM: Home screen - unauthenticated - first app open"
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 0) {
            // RESULT_OK passes the returned extras on as they are. Both branches need a non-null
            // data intent.
            if (resultCode == RESULT_OK) {
                AppUtils.handleMissedReason(this, data!!.extras)
            } else if (resultCode == 1) {
                val extras = data!!.extras!!
                extras.putString("reason", data.getStringExtra("reason"))
                extras.putBoolean("Other", data.getBooleanExtra("Other", false))
                AppUtils.handleMissedReason(this, extras)
            }
        }
        // Request 110 is the in-app update flow; a cancel stops listening for install state.
        if (requestCode == 110 && resultCode == RESULT_CANCELED) {
            if (appUpdateManager != null && installedStateListener != null) {
                appUpdateManager!!.unregisterListener(installedStateListener!!)
            }
            // The flag lives in the companion object, so it outlasts this activity instance and is
            // shared by every instance in the process.
            USER_CANCELLED_APP_UPDATE = true
        }
    }

    /**
     * Each branch either fills intent, which is started once at the end, or acts directly: a
     * permission request, a web page or a dialog. In the direct case intent stays null and nothing
     * else is started.
     */
    override fun onClick(view: View) {
        var intent: Intent? = null
        when (view.id) {
            R.id.viewProgress -> {
                intent = Intent(view.context, ManageRemindersActivity::class.java)
                // The flag tells ManageRemindersActivity to open on the progress view rather than
                // the plain list.
                intent.putExtra("show_progress", true)
            }

            R.id.manage_reminders -> intent = Intent(view.context, ManageRemindersActivity::class.java)
            R.id.new_reminder -> intent = Intent(view.context, CreateReminderTypeActivity::class.java)
            R.id.upcomingReminder -> {
                intent = Intent(view.context, ReminderDetailActivity::class.java)
                intent.putExtra("reminder_name", upcomingReminder!!.name)
                intent.putExtra("reminder_type", upcomingReminder!!.type)
                // prepareIntent receives the same reminder whose name and type were just put in
                // the extras.
                prepareIntent(intent, upcomingReminder)
            }

            R.id.pastDueReminder -> {
                // For example, three overdue reminders open the list screen. A single one opens
                // its detail screen, with from_notification set to true and its reminder_id added.
                if (overDueReminders!!.size > 1) {
                    intent = Intent(view.context, ManageRemindersActivity::class.java)
                } else {
                    intent = Intent(view.context, ReminderDetailActivity::class.java)
                    intent.putExtra("reminder_name", overDueReminders!![0].name)
                    intent.putExtra("reminder_type", overDueReminders!![0].type)
                    intent.putExtra("from_notification", true)
                    intent.putExtra("reminder_id", overDueReminders!![0].id)
                    prepareIntent(intent, overDueReminders!![0])
                }
            }

            R.id.viewPrescriptions -> {
                // The button tap is tracked before the login check, so signed-out taps are counted
                // too.
                AdobeTracker.getInstance(applicationContext).trackAction("Home_ViewRxButton")
                if (!isUserLoggedIn) {
                    if (isMFAFlagEnabled) {
                        intent = Intent(this, MFALoginActivity::class.java)
                        AdobeAnalytics.getInstance().trackState("android_spec_loginscreen_pageload")
                    } else {
                        intent = Intent(this, LoginActivity::class.java)
                        AdobeAnalytics.getInstance().trackState("android_spec_loginscreen_pageload")
                    }
                } else {
                    // Without coarse location, the tap ends at the request with code 15, and
                    // nothing opens in this call. Refill taps use code 14 and the guest card uses
                    // 16.
                    if (!PermissionUtils.hasPermission(this, permission.ACCESS_COARSE_LOCATION)) {
                        PermissionUtils.requestPermission(
                            this,
                            permission.ACCESS_COARSE_LOCATION,
                            15
                        )
                    } else {
                        AdobeAnalytics.getInstance().trackState("android_spec_refills_pageload_angular")
                        refillOrViewPrescriptionAllowedPermission()
                    }
                }
            }

            R.id.viewOrders -> {
                if (!isUserLoggedIn) {
                    if (isMFAFlagEnabled) {
                        intent = Intent(this, MFALoginActivity::class.java)
                        AdobeAnalytics.getInstance().trackState("android_spec_loginscreen_pageload")
                    } else {
                        intent = Intent(this, LoginActivity::class.java)
                        AdobeAnalytics.getInstance().trackState("android_spec_loginscreen_pageload")
                    }
                } else {
                    // Coordinates are read before the configuration lookup, and stopUsingGPS runs
                    // after it on every path through this branch.
                    val locationTracker = GPSTracker(this)
                    val latitude: Double = locationTracker.getLatitude()
                    val longitude: Double = locationTracker.getLongitude()
                    var url = ""

                    val applicationContext = application as SpecialtyRxApp
                    val feature = applicationContext.responseData
                    // With a null configuration, the dialog is shown and url stays empty, so no
                    // page opens.
                    if (feature != null) {
                        val listItems: ArrayList<EachItem> = feature.getItems()
                        if (listItems.isNotEmpty()) {
                            // If several active type-2 items are named "personlizeRefill" (any
                            // case), the last one wins. If none match, url stays empty and nothing
                            // opens, without any message.
                            for (item in listItems) {
                                if (item.isActive && item.name.equals("personlizeRefill", ignoreCase = true) && item.type == 2) {
                                    url = item.refUrl
                                    // An empty refUrl falls back to the base URL from resources
                                    // plus the prescriptions path, so a matching item always
                                    // yields a non-empty url.
                                    if (url.isEmpty() || url == "") {
                                        url = getString(R.string.apigee_base_url) + "/FASTPROXY/prescriptions/"
                                    }
                                }
                            }
                        }
                    } else {
                        showOkErrorDialog("Could not load configuration")
                    }

                    locationTracker.stopUsingGPS()
                    if (!TextUtils.isEmpty(url)) {
                        // The item URL must end with its own separator, because "recent-orders"
                        // and the query are joined to it directly. For example, with base U and
                        // token T, the result is U +
                        // "recent-orders?env=…&apikey=…&channel=Web_MobAnd&tokenId=T&abalf=y&mobileAppStyle=true&parentHost=Home",
                        // followed by the coordinates when present.
                        var mainUrl = url + "recent-orders"
                        var finalUrl = "?env=" + getString(R.string.env_name) +
                                "&apikey=" + getString(R.string.fast_api_key) +
                                "&channel=Web_MobAnd" +
                                "&tokenId="
                        var latlongUrl = ""
                        // The coordinates are added only when both are non-zero. A reading of
                        // latitude 0.0 and longitude 0.0 leaves them out, and so does any point
                        // whose latitude or longitude is exactly zero.
                        if (abs(latitude) > 0.0 && abs(longitude) > 0.0) {
                            latlongUrl = ("&abalf=y&mobileAppStyle=true&parentHost=Home" +
                                    "&latitude=" + latitude +
                                    "&longitude=" + longitude)
                        } else {
                            latlongUrl = "&abalf=y&mobileAppStyle=true&parentHost=Home"
                        }
                        finalUrl = finalUrl + SpecialtyRxDao.getInstance().tokenId + latlongUrl
                        mainUrl += finalUrl
                        // The tSwitch flag is appended after the query parameters, which follow
                        // the "recent-orders" path suffix.
                        if (AppUtils.isTSwitchEnabled(this)) mainUrl += "&tSwitch=true"
                        startWebBasedActivity(mainUrl, getString(R.string.title_view_orders))
                    }
                }
            }

            R.id.refillPrescriptions -> {
                val dao = SpecialtyRxDao.getInstance()
                // The event reports the sign-in status at the time of the tap, before any login
                // redirect.
                val eventMap: MutableMap<String?, String?> = HashMap()
                if (isUserLoggedIn) {
                    eventMap.put("status", "Signed in")
                } else {
                    eventMap.put("status", "Not Signed In")
                }
                AdobeTracker.getInstance(this)
                    .trackEvent("Button Click: Home|Refill Prescriptions", eventMap)
                if (!isUserLoggedIn) {
                    if (isMFAFlagEnabled) {
                        intent = Intent(this, MFALoginActivity::class.java)
                        AdobeAnalytics.getInstance().trackState("android_spec_loginscreen_pageload")
                    } else {
                        intent = Intent(this, LoginActivity::class.java)
                        AdobeAnalytics.getInstance().trackState("android_spec_loginscreen_pageload")
                    }
                } else {
                    if (!PermissionUtils.hasPermission(this, permission.ACCESS_COARSE_LOCATION)) {
                        PermissionUtils.requestPermission(
                            this,
                            permission.ACCESS_COARSE_LOCATION,
                            14
                        )
                    } else {
                        AdobeAnalytics.getInstance().trackState("android_spec_refills_pageload_angular")
                        refillOrViewPrescriptionAllowedPermission()
                    }
                }
            }

            R.id.refillLayout -> {
                // Behaves like refillPrescriptions, including request code 14, but sends no click
                // event.
                if (!isUserLoggedIn) {
                    if (isMFAFlagEnabled) {
                        intent = Intent(this, MFALoginActivity::class.java)
                        AdobeAnalytics.getInstance().trackState("android_spec_loginscreen_pageload")
                    } else {
                        intent = Intent(this, LoginActivity::class.java)
                        AdobeAnalytics.getInstance().trackState("android_spec_loginscreen_pageload")
                    }
                } else {
                    if (!PermissionUtils.hasPermission(this, permission.ACCESS_COARSE_LOCATION)) {
                        PermissionUtils.requestPermission(
                            this,
                            permission.ACCESS_COARSE_LOCATION,
                            14
                        )
                    } else {
                        AdobeAnalytics.getInstance().trackState("android_spec_refills_pageload_angular")
                        refillOrViewPrescriptionAllowedPermission()
                    }
                }
            }

            R.id.payment_layout -> {
                // This event is sent on every tap, signed in or not.
                val eventMap: MutableMap<String?, String?> = HashMap()
                eventMap.put("Button", "Make a Payment Now")
                AdobeTracker.getInstance(this)
                    .trackEvent("Button Click: Home|Account Balance", eventMap)
                var paymntUrl: String? = ""
                if (!isUserLoggedIn) {
                    if (isMFAFlagEnabled) {
                        intent = Intent(this, MFALoginActivity::class.java)
                        AdobeAnalytics.getInstance().trackState("android_spec_loginscreen_pageload")
                    } else {
                        intent = Intent(this, LoginActivity::class.java)
                        AdobeAnalytics.getInstance().trackState("android_spec_loginscreen_pageload")
                    }
                } else {
                    val applicationContext = application as SpecialtyRxApp
                    val feature = applicationContext.responseData
                    if (feature != null) {
                        val listItems: ArrayList<EachItem> = feature.getItems()
                        if (listItems.isNotEmpty()) {
                            for (item in listItems) {
                                // The last active type-2 "MakePayment" item wins. Each match sets
                                // the paymentsv2 cookie on the cookie domain before the page is
                                // opened.
                                if (item.isActive && item.name.equals(
                                        "MakePayment",
                                        ignoreCase = true
                                    ) && item.type == 2
                                ) {
                                    var paymentUrl = item.refUrl
                                    // replace rewrites every occurrence of "payments" in the URL,
                                    // not only the first.
                                    paymentUrl = paymentUrl.replace("payments", "ngx-payments")
                                    val cookieManager = CookieManager.getInstance()
                                    cookieManager.setCookie(".rxportal.example", "paymentsv2=V2")
                                    paymntUrl = paymentUrl
                                }
                            }
                        }
                    } else {
                        showOkErrorDialog("Could not load configuration")
                    }

                    if (!TextUtils.isEmpty(paymntUrl)) {
                        var mainUrl: String? = paymntUrl
                        // For example, item URL P becomes P +
                        // "#/payments/account-balance/?env=…&tokenId=T&abalf=y&mobileAppStyle=true&parentHost=Home".
                        // The query string follows the fragment, so by URL syntax it is part of
                        // the fragment.
                        mainUrl += "#/payments/account-balance/"

                        var finalUrl = "?env=" + getString(R.string.env_name) +
                                "&apikey=" + getString(R.string.fast_api_key) +
                                "&channel=Web_MobAnd" +
                                "&tokenId="

                        finalUrl =
                            finalUrl + SpecialtyRxDao.getInstance().tokenId + "&abalf=y" +
                                    "&mobileAppStyle=true" +
                                    "&parentHost=Home"

                        mainUrl = mainUrl + finalUrl
                        if (AppUtils.isTSwitchEnabled(this)) mainUrl = "$mainUrl&tSwitch=true"
                        startWebBasedActivity(mainUrl, getString(R.string.payment_page_name))
                    }
                }
                // This runs after the login branch whatever the login state, so a single tap sends
                // two events under the same action name. The label depends on whether the DAO has
                // an "Account Type" category.
                val dao = specialtyRxDao!!
                val eventMap1: MutableMap<String?, String?> = HashMap()
                if (dao.hasCategory("Account Type")) eventMap1.put(
                    "Button",
                    "Make a Payment"
                )
                else eventMap1.put("Button", "Payment History")
                AdobeTracker.getInstance(this)
                    .trackEvent("Button Click: Home|Account Balance", eventMap1)
            }

            R.id.account_type_layout -> {
                // Builds the same payment URL as payment_layout, but sends only the category-based
                // event afterwards.
                var paymntUrl: String? = ""
                if (!isUserLoggedIn) {
                    if (isMFAFlagEnabled) {
                        intent = Intent(this, MFALoginActivity::class.java)
                        AdobeAnalytics.getInstance().trackState("android_spec_loginscreen_pageload")
                    } else {
                        intent = Intent(this, LoginActivity::class.java)
                        AdobeAnalytics.getInstance().trackState("android_spec_loginscreen_pageload")
                    }
                } else {
                    val applicationContext = application as SpecialtyRxApp
                    val feature = applicationContext.responseData
                    if (feature != null) {
                        val listItems: ArrayList<EachItem> = feature.getItems()
                        if (listItems.isNotEmpty()) {
                            for (item in listItems) {
                                if (item.isActive && item.name.equals(
                                        "MakePayment",
                                        ignoreCase = true
                                    ) && item.type == 2
                                ) {
                                    var paymentUrl = item.refUrl
                                    paymentUrl = paymentUrl.replace("payments", "ngx-payments")
                                    val cookieManager = CookieManager.getInstance()
                                    cookieManager.setCookie(".rxportal.example", "paymentsv2=V2")
                                    paymntUrl = paymentUrl
                                }
                            }
                        }
                    } else {
                        showOkErrorDialog("Could not load configuration")
                    }

                    if (!TextUtils.isEmpty(paymntUrl)) {
                        var mainUrl: String? = paymntUrl
                        mainUrl += "#/payments/account-balance/"

                        var finalUrl = "?env=" + getString(R.string.env_name) +
                                "&apikey=" + getString(R.string.fast_api_key) +
                                "&channel=Web_MobAnd" +
                                "&tokenId="

                        finalUrl =
                            finalUrl + SpecialtyRxDao.getInstance().tokenId + "&abalf=y" +
                                    "&mobileAppStyle=true" +
                                    "&parentHost=Home"

                        mainUrl = mainUrl + finalUrl
                        if (AppUtils.isTSwitchEnabled(this)) mainUrl = "$mainUrl&tSwitch=true"
                        startWebBasedActivity(mainUrl, getString(R.string.payment_page_name))
                    }
                }
                val dao = specialtyRxDao!!
                val eventMap: MutableMap<String?, String?> = HashMap()
                if (dao.hasCategory("Account Type")) eventMap.put(
                    "Button",
                    "Make a Payment"
                )
                else eventMap.put("Button", "Payment History")
                AdobeTracker.getInstance(this)
                    .trackEvent("Button Click: Home|Account Balance", eventMap)
            }

            R.id.refill_as_guest_card -> {
                // No login check here: the guest flow only needs coarse location, requested with
                // code 16.
                if (!PermissionUtils.hasPermission(this, permission.ACCESS_COARSE_LOCATION)) {
                    PermissionUtils.requestPermission(
                        this,
                        permission.ACCESS_COARSE_LOCATION,
                        16
                    )
                } else {
                    AdobeAnalytics.getInstance()
                        .trackState("android_spec_refills_pageload_angular_guest")
                    guestRefillAllowedPermission()
                }
            }

            R.id.terms_and_privacy -> {
                intent =
                    Intent(view.context, TermsAndPrivacyActivity::class.java)
                // Tracks the privacy screen state as the terms screen is about to open.
                sendAdobeEventTrackStateForPrivacy()
            }

            R.id.send_feedback -> {
                sendAdobeEventTrackStateForScreenLoad()
                intent =
                    Intent(view.context, SendFeedbackActivity::class.java)
                // The feedback screen gets its layout and title as resource IDs in the extras.
                intent.putExtra("static_content_layout_id", R.layout.send_feedback)
                intent.putExtra("static_content_title_id", R.string.send_feedback)
            }
        }
        if (intent != null) {
            startActivity(intent)
        }
    }

    /**
     * Reading this property sends the request: its getter has side effects and yields Unit. When
     * isUserLoggedIn is false, a read does nothing.
     */
    val rxHistoryDetails: Unit
        get() {
            if (isUserLoggedIn) {
                val applicationContext: SpecialtyRxApp = SpecialtyRxApp.getCVSApplicationContext()
                val url: String =
                    (applicationContext.getString(R.string.host_api_base_url)) + "/SPLAGPv1/patientDetails/getRxHistoryDetails/v7"
                Log.d(TAG,"URL getRxHistoryDetails: "+ url)
                // The body is built once and serves both as the request's JSON argument and as the
                // bytes returned by getBody.
                val templateBody = prescriptionsRequestPostBody
                val successListener =
                    Response.Listener { response: JSONObject? ->
                        if (response != null) {
                            try {
                                Log.d(TAG, "result :" + response!!.toString());
                                // The status sits at
                                // getRxHistoryDetailsResponse.header.status.statusCode. Any status
                                // other than "ERROR" (compared without case) leads to no action. A
                                // missing key throws JSONException, which is caught and logged
                                // below.
                                val jsonResultObj = response!!.getJSONObject("getRxHistoryDetailsResponse")
                                val jsonHeaderObj = jsonResultObj.getJSONObject("header")
                                val jsonStatusObj = jsonHeaderObj.getJSONObject("status")
                                val statusCode = jsonStatusObj.getString("statusCode")
                                if(statusCode.equals("ERROR", ignoreCase = true))
                                {
                                    //Show error dialog
                                    val alertDialog = AlertDialog.Builder(this@HomePageActivity)

                                    // Setting Dialog Title
                                    alertDialog.setTitle("Service Not Available")

                                    // Setting Dialog Message
                                    alertDialog.setMessage("Since you are a new user, this functionality is only available by contacting the Acme Pharmacy Patient Service Center at 555.010.0100 (TTY: 555.010.0199)")

                                    // Setting Icon to Dialog
                                    alertDialog.setIcon(R.drawable.hide_icon)

                                    alertDialog.setNeutralButton(
                                        "OK"
                                    ) { dialog1, which ->
                                        dialog1.dismiss()
                                    }

                                    // Showing Alert Message
                                    var dialog = alertDialog.create()
                                    var appContext = SpecialtyRxApp.getCVSApplicationContext()
                                    var application = appContext.getApplicationContext()
                                    // If the application context is an Activity with
                                    // FLAG_FULLSCREEN set, the dialog only gets the fullscreen
                                    // window flag.
                                    if (application is Activity &&
                                        hasFlag(
                                            (application as Activity?)!!,
                                            WindowManager.LayoutParams.FLAG_FULLSCREEN
                                        )
                                    ) {
                                        dialog!!
                                            .getWindow()
                                            ?.setFlags(
                                                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                                                WindowManager.LayoutParams.FLAG_FULLSCREEN
                                            )
                                    } else {
                                        // Otherwise the dialog is made fullscreen and
                                        // sticky-immersive with the navigation bar hidden, and
                                        // FLAG_NOT_FOCUSABLE is cleared so it still takes input.
                                        dialog!!.getWindow()!!.setFlags(
                                            WindowManager.LayoutParams.FLAG_FULLSCREEN,
                                            WindowManager.LayoutParams.FLAG_FULLSCREEN
                                        );
                                        dialog!!.getWindow()!!
                                            .getDecorView()
                                            .setSystemUiVisibility(
                                                View.SYSTEM_UI_FLAG_IMMERSIVE
                                                        or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                                                        or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                                        or View.SYSTEM_UI_FLAG_FULLSCREEN
                                            )
                                        dialog!!.getWindow()
                                            ?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
                                    }
                                    dialog.show()
                                }
                            } catch (e: NumberFormatException) {
                                e.printStackTrace()
                                Log.e(javaClass.getSimpleName(), "stackTrace: ", e)
                            } catch (e: JSONException) {
                                e.printStackTrace()
                                Log.e(javaClass.getSimpleName(), "JSONException: ", e)
                            } catch (e: Exception) {
                                e.printStackTrace()
                                Log.e(javaClass.getSimpleName(), "JSONException: ", e)
                            }
                        }
                    }
                // A failed request is only reported to analytics, with the URL; the user sees
                // nothing.
                val errorListener =
                    Response.ErrorListener {
                        AdobeAnalytics.getInstance().trackError(
                            AdobeAnalytics.getErrorName("getRxHistoryDetails", "CONNECTION_FAILURE"),
                            null, url
                        )
                    }
                val getRxHistoryDetailsRequest: JsonObjectRequest = object : JsonObjectRequest(
                    Request.Method.POST,
                    url,
                    templateBody,
                    successListener,
                    errorListener
                ) {
                    // Replaces Volley's default headers with JSON content type and accept headers
                    // only.
                    override fun getHeaders(): Map<String?, String?>? {
                        val headers = HashMap<String?, String?>()
                        headers.put("Content-Type", "application/json")
                        headers.put("Accept", "application/json")
                        return headers
                    }

                    override fun getBody(): ByteArray {
                        // Kotlin's toByteArray encodes as UTF-8.
                        val bodyBytes = templateBody.toString().toByteArray()
                        return bodyBytes
                    }
                }
                // Timeout of 60 seconds with zero retries, so the request is attempted exactly
                // once.
                getRxHistoryDetailsRequest.setRetryPolicy(
                    DefaultRetryPolicy(
                        60000,
                        0,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
                    )
                )
                // The full request URL is tracked as a state name before the request is queued.
                AdobeAnalytics.getInstance().trackState(url)
                SpecialtyRxApp.getCVSApplicationContext().addToRequestQueue(getRxHistoryDetailsRequest)
            }
        }

    /**
     * Builds a new object on every read, shaped as getRxHistoryDetailsRequest → {header:
     * {serviceContext, securityContext}, details: {}}. The service context carries the DAO token
     * ID, and the security context carries the API key from resources.
     */
    val prescriptionsRequestPostBody: JSONObject
        get() {
            val requestObj = JSONObject()
            try {
                val headerObj = JSONObject()
                val serviceContextObj = JSONObject()
                serviceContextObj.put("appName", "SPL_APP")
                serviceContextObj.put("lineOfBusiness", "Specialty")
                serviceContextObj.put("channelName", "MOBILE")
                serviceContextObj.put("responseFormat", "JSON")
                serviceContextObj.put("tokenID", specialtyRxDao!!.tokenId)
                serviceContextObj.put("tokenType", "SPLLOG")
                serviceContextObj.put("type", "SPLSBMS")
                serviceContextObj.put("bkAppName", "patientService")
                val secuorityContextObj = JSONObject()
                secuorityContextObj.put("apiKey", getString(R.string.fast_api_key))
                secuorityContextObj.put("securityType", "apiKey")
                headerObj.put("serviceContext", serviceContextObj)
                headerObj.put("securityContext", secuorityContextObj)
                val detailsObj = JSONObject()
                val primaryObj = JSONObject()
                primaryObj.put("header", headerObj)
                primaryObj.put("details", detailsObj)
                // The outer object is filled last. If anything above throws, including a null
                // specialtyRxDao, the caller gets an empty JSON object.
                requestObj.put("getRxHistoryDetailsRequest", primaryObj)
            } catch (e: Exception) {
                e.stackTrace
            }
            return requestObj
        }


    override fun onBackPressed() {
        super.onBackPressed()
    }

    companion object {
        private val TAG = HomePageActivity::class.java.simpleName

        /**
         * Set to true only when the in-app update flow (request 110) is cancelled, and never reset
         * in this code.
         */
        private var USER_CANCELLED_APP_UPDATE: Boolean = false
    }


}
