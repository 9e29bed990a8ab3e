/*
 * Drives the home screen: it sets up in-app chat, sends taps to login, secure messaging, the store
 * locator and the refill flows, turns prescription history into a refill count, and reports when
 * the dashboard has finished loading. The refill flows search the application's foundation
 * configuration for an enabled entry with a given name and type 2. They build a web URL from that
 * entry by adding environment, key, channel and, where they apply, token or location parameters,
 * then open it with startWebBasedActivity. Remote config flags gate chat and the login check, and
 * values read from specialtyRxDao gate chat, the store locator and first-fill handling. Five
 * completion flags are checked together by recordServiceTimesCompletion, which reports the
 * dashboard load once all of them are true.
 */
package com.selvilor.specialtyrx.ui.activities

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.text.format.Time
import android.util.Log
import android.view.View
import android.widget.RelativeLayout
import androidx.lifecycle.lifecycleScope
import com.selvilor.specialtyrx.R
import com.selvilor.specialtyrx.SpecialtyRxApp
import com.selvilor.specialtyrx.data.models.Reminder
import com.selvilor.specialtyrx.ui.activities.loginmodule.MFALoginActivity
import com.selvilor.specialtyrx.ui.activities.loginmodule.MFALogoutViewModel
import com.selvilor.specialtyrx.utils.GPSTracker
import com.selvilor.specialtyrx.utils.NavigationUtils
import com.selvilor.specialtyrx.utils.UrlOpener
import com.selvilor.specialtyrx.utils.ChatInitializer
import com.selvilor.specialtyrx.utils.ChatTokenProvider
import com.selvilor.specialtyrx.utils.LocatorUtils
import com.selvilor.specialtyrx.utils.WebViewUtils
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import dagger.hilt.android.AndroidEntryPoint
import f5.AppFoundationConfigurationResponse
import kotlinx.coroutines.launch
import org.json.JSONException
import org.json.JSONObject
import p4.AnalyticsTracker
import p4.PerformanceTracker
import w3.LiveChat
import y4.SpecialtyRxDao
import java.util.ArrayList
import java.util.HashMap
import kotlin.math.abs

/**
 * Home screen of the app.
 */
@AndroidEntryPoint
 class HomePageActivity : Hilt_HomePageActivity(),
    View.OnClickListener {
    private var mfaLogoutViewModel: MFALogoutViewModel? = null
    /**
     * Read for the enable_lp_chat and enable_mfa_login_flow flags. loadChat dereferences it with
     * !!, so a null value ends chat setup inside that method's catch block.
     */
    private var mFirebaseRemoteConfig: FirebaseRemoteConfig? = null
    /**
     * Holds the last ViewPrescriptionsActivity intent built by the prescription fallbacks, set
     * just before it is started.
     */
    private var intent: Intent? = null
    /**
     * Queried for values that gate chat, the store locator and first-fill handling. Most uses
     * force-unwrap it, so it must be set before those handlers run.
     */
    var specialtyRxDao: SpecialtyRxDao? = null
    /**
     * The three public completion flags are assigned by code outside this class.
     * recordServiceTimesCompletion needs these and the two private flags all true, and then clears
     * all five.
     */
    var isBadgeCountComplete = false
    var isTrustedAuthenticateComplete = false
    var isGetRxHistoryComplete = false
    private var isRetrieveAccBalComplete = false
    private var isRetrieveFormOfPayComplete = false
    /**
     * Caches the enable_mfa_login_flow remote value. It is refreshed on every login tap.
     */
    private var isMFAFlagEnabled = false

    /**
     * loads the chat view.
     *
     * @param pContext the pContext
     */
    private fun loadChat(pContext: Context) {
        // Any exception during setup, including a null DAO or a null remote config, is caught here
        // and leaves chat unloaded.
        try {
            // Chat is set up only when the DAO's w0 returns true and the enable_lp_chat remote
            // flag is on. Otherwise the method returns before anything is registered.
            if (!specialtyRxDao?.w0()!! || !mFirebaseRemoteConfig!!.getBoolean("enable_lp_chat")) {
                return
            }
            // ChatInitializer.i runs first, each LiveChat callback is registered next, and
            // LiveChat.i is called last with the view and settings. Keep this order when adding
            // callbacks.
            ChatInitializer.i()
            LiveChat.p(ChatEventListener(pContext))
            LiveChat.q(object : Function0<Boolean> {
                // Reads the DAO each time it is invoked, so the answer follows the DAO's current
                // state rather than the value checked on entry.
                override fun invoke(): Boolean = specialtyRxDao!!.w0()
            })
            LiveChat.s(ChatErrorHandler)
            LiveChat.r(object : Function1<String, Unit> {
                override fun invoke(url: String) {
                    // URLs from chat are passed to UrlOpener together with the application
                    // instance and this activity.
                    val cvsApplication = application as SpecialtyRxApp
                    UrlOpener.a(cvsApplication, this@HomePageActivity, url)
                }
            })
            LiveChat.m(ChatInitializer)
            LiveChat.u(object : Function0<Unit> {
                override fun invoke() {
                    NavigationUtils.f(this@HomePageActivity)
                }
            })
            LiveChat.o(ChatLoadHandler)
            LiveChat.n(ChatDismissHandler)
            // Holds a single entry-point tag, passed to LiveChat.i as its list argument.
            val specialities = ArrayList<String>()
            specialities.add("speciality_mobile_entry_point")
            // The lookup is nullable, so a layout without chatRootView passes null into
            // LiveChat.i.
            val mChatView = findViewById<RelativeLayout?>(R.id.chatRootView)
            val customHighers = HashMap<String, String>()
            // The extra header map is keyed by the welrorel_key string resource. Its value comes
            // from ChatTokenProvider.a applied to vordelHostProtection.
            customHighers[SpecialtyRxApp.getCVSApplicationContext()
                .getString(R.string.welrorel_key)] =
                ChatTokenProvider.a(SpecialtyRxApp.getCVSApplicationContext().vordelHostProtection)
            // The integer resource is converted to a float to match the bottom-margin argument.
            val currentBottomMargin = this.resources.getInteger(R.integer.chat_bottom_margin)
            val currentBottomMarginFloat = currentBottomMargin.toFloat()
            val userId = pContext.getString(R.string.live_chat_app_installed_id)
            val accountId = pContext.getString(R.string.live_chat_account_id)
            val consumerKey = pContext.getString(R.string.apigee_consumer_key)
            val accessToken = pContext.getString(R.string.host_agp_base_url)
            // Built as the host_agp_base_url string with LiveChat.j(pContext) appended.
            val providerCode = pContext.getString(R.string.host_agp_base_url) +
                LiveChat.j(pContext)
            val chatTaskTitle = pContext.getString(R.string.specialty_livechat_title)
            val welcomeMsg = pContext.getString(R.string.chat_welcome_message)
            val welcomeOptions = welcomeOptions(pContext)
            // The arguments are positional. This activity is passed in the first and eighth slots
            // and null fills the ninth, so any reordering must follow LiveChat.i's parameter
            // order.
            LiveChat.i(
                this,
                userId,
                accountId,
                consumerKey,
                accessToken,
                providerCode,
                chatTaskTitle,
                this,
                null,
                specialities,
                welcomeMsg,
                welcomeOptions,
                mChatView,
                true,
                currentBottomMarginFloat,
                customHighers,
                R.drawable.ic_chat,
                R.style.CVSChatStyles,
            )
        } catch (e: Exception) {
        }
    }

    /**
     * checks the new store locator flag and opens either the native or the web store locator
     */
    private fun loadStoreLocator() {
        // The key and value keep their trailing spaces. Analytics is recorded before the flag
        // check, so it is logged whichever locator opens.
        val mAnalTagVal: MutableMap<String, String> = HashMap()
        mAnalTagVal["store locator source "] = "Home "
        AnalyticsTracker
            .g(this@HomePageActivity)
            .l("Button Click: Store Locator", mAnalTagVal)
        try {
            // Force-unwraps the DAO, so a null DAO throws here and the catch block opens the web
            // locator.
            println("Check key_show_new_storelocator " +
                specialtyRxDao!!.o("key_show_new_storelocator"))
            // The native locator opens only when the flag string exists and does not parse as
            // true. For example, "false" or "no" opens the native locator, while "TRUE" in any
            // case or a missing value opens the web locator.
            if (specialtyRxDao?.o("key_show_new_storelocator") != null &&
                !java.lang.Boolean.parseBoolean(
                    specialtyRxDao!!.o(
                        "key_show_new_storelocator",
                    ),
                )
            ) {
                LocatorUtils.y(this@HomePageActivity, true, "")
            } else {
                loadWebStoreLocator()
            }
        } catch (e: Exception) {
            // Any failure, including one inside the native locator call, still opens the web
            // locator before the error is logged.
            loadWebStoreLocator()
            Log.e(TAG, "Exception in loadStoreLocator", e)
        }
    }

    /**
     * opens the login screen.
     */
    private fun onLoginClick(view: View?) {
        // Evaluates to true only when remote config is present and returns true. A null config
        // gives false.
        isMFAFlagEnabled = mFirebaseRemoteConfig?.getBoolean("enable_mfa_login_flow") == true
        if (isMFAFlagEnabled) {
            PerformanceTracker.a().c("android_spec_loginscreen_pageload")
            startActivity(Intent(this, MFALoginActivity::class.java))
        } else {
            PerformanceTracker.a().c("android_spec_loginscreen_pageload")
            startActivity(Intent(this, MFALoginActivity::class.java))
        }
    }

    private fun refreshHomeScreen() {
        updateHomeScreenView()
    }

    private fun refreshForeseeAdobeCppValue() {
        setForeseeAdobeCPPValue()
    }

    /**
     * opens secure messaging from the home screen.
     */
    private fun onSecureMessagingClick(view: View?) {
        // Logs the tap with source home, then passes "apphome" to the DAO's T0 before navigating.
        // The DAO must be non-null.
        val mAnalTagVal: MutableMap<String, String> = HashMap()
        mAnalTagVal["Source"] = "home"
        AnalyticsTracker.g(applicationContext).l("Button Click: Secure Messaging|Entry Point", mAnalTagVal)
        specialtyRxDao!!.T0("apphome")
        NavigationUtils.k(this)
    }

    /**
     * Navigates the same way as the secure messaging tap, but records no analytics and writes
     * nothing to the DAO.
     */
    private fun onMessageCenterClick(view: View?) {
        NavigationUtils.k(this)
    }

    /**
     * registers observers for the MFA logout state.
     */
    @SuppressLint("SuspiciousIndentation")
    private fun registerObservers() {
        // The collection runs in lifecycleScope, so it is cancelled when the activity is
        // destroyed. Each call launches another collector, so call this once.
        lifecycleScope.launch {
            // Force-unwrapped, so getMfaLogoutViewModel must return non-null or the launched
            // coroutine fails.
            getMfaLogoutViewModel()!!
                .getLogoutState()
                .collect(LogoutStateCollector(this@HomePageActivity))
        }
    }

    private fun refillAsGuest() {
        // Location is read once before the configuration lookup. The tracker is stopped afterwards
        // whether or not a URL is found.
        val mGPSCheck = GPSTracker(this@HomePageActivity)
        val latitude = mGPSCheck.latitude
        val longitude = mGPSCheck.longitude
        var responseUrl: String? = ""

        // Searches for enabled GuestRefill entries (case-insensitive) of type 2. When several
        // match, the loop keeps overwriting, so the last match's URL is used.
        if ((application as SpecialtyRxApp).responseData != null) {
            val mAppFoundationConfigurationResponseList: MutableList<AppFoundationConfigurationResponse> =
                (getApplication() as SpecialtyRxApp).responseData.e()
            if (mAppFoundationConfigurationResponseList.size > 0) {
                for (mAppFoundationConfigurationResponse in mAppFoundationConfigurationResponseList) {
                    if (mAppFoundationConfigurationResponse.f() == true) {
                        if (mAppFoundationConfigurationResponse.c()
                                .equals("GuestRefill", ignoreCase = true)
                        ) {
                            if (mAppFoundationConfigurationResponse.b() == 2) {
                                responseUrl = mAppFoundationConfigurationResponse.d()
                            }
                        }
                    }
                }
            }
        } else {
            // configuration could not be loaded
            showOkErrorDialog("Could not load configuration")
        }

        mGPSCheck.stopUsingGPS()
        var mOnclickEvent: String? = null
        // When no entry matches, the URL stays empty: no page opens and no analytics event is
        // sent.
        if (!TextUtils.isEmpty(responseUrl)) {
            val mEnvName = "?env=" +
                getString(
                    R.string.env_name,
                ) +
                "&apikey=" +
                getString(
                    R.string.fast_api_key,
                ) +
                "&channel=Web_MobAnd"

            // Coordinates are added only when both are nonzero, so a latitude of 0.0 alone drops
            // both. Example: base <url> with latitude 40.1 and longitude -74.2 gives
            // <url>?env=<env>&apikey=<key>&channel=Web_MobAnd&mobileAppStyle=true&parentHost=Home&abalf=n&latitude=40.1&longitude=-74.2.
            val mWebURL =
                if (abs(latitude) > 0 && abs(longitude) > 0) {
                    responseUrl +
                        mEnvName +
                        "&mobileAppStyle=true" +
                        "&parentHost=Home" +
                        "&abalf=n" +
                        "&latitude=" +
                        latitude +
                        "&longitude=" +
                        longitude
                } else {
                    responseUrl +
                        mEnvName +
                        "&mobileAppStyle=true" +
                        "&parentHost=Home" +
                        "&abalf=n"
                }
            val responseUrlLeanplum = mWebURL

            // &tSwitch=true is appended last, only when WebViewUtils.l(this) returns true.
            val finalReponseUrl =
                if (WebViewUtils.l(this)) {
                    "$responseUrlLeanplum&tSwitch=true"
                } else {
                    responseUrlLeanplum
                }

            startWebBasedActivity(
                finalReponseUrl, "Refill prescriptions only",
            )
            // The event name is set only after a page has been started, so the log call below
            // depends on that branch.
            mOnclickEvent = "Button Click: Home|Guest Refill Start"
        }

        if (mOnclickEvent != null) {
            // Reached only when a guest refill page was opened.
            AnalyticsTracker.g(this).k(mOnclickEvent)
        }
    }

    private fun refillOrViewPrescriptionAllowedPermission() {
        // Follows the guest flow but looks for enabled personlizeRefill entries of type 2, sets
        // abalf=y, and inserts the token from SpecialtyRxDao.L().X().
        val mGPSCheck = GPSTracker(this@HomePageActivity)
        val latitude = mGPSCheck.latitude
        val longitude = mGPSCheck.longitude
        var exUrl: String? = ""

        if ((application as SpecialtyRxApp).responseData != null) {
            val mAppFoundationConfigurationResponseList: MutableList<AppFoundationConfigurationResponse> =
                (getApplication() as SpecialtyRxApp).responseData
                    .e()
            if (mAppFoundationConfigurationResponseList.size > 0) {
                for (mAppFoundationConfigurationResponse in mAppFoundationConfigurationResponseList) {
                    if (mAppFoundationConfigurationResponse.f() == true) {
                        if (mAppFoundationConfigurationResponse.c()
                                .equals("personlizeRefill", ignoreCase = true)
                        ) {
                            if (mAppFoundationConfigurationResponse.b() == 2) {
                                exUrl = mAppFoundationConfigurationResponse.d()
                            }
                        }
                    }
                }
            }
        } else {
            // configuration could not be loaded
            showOkErrorDialog("Could not load configuration")
        }

        mGPSCheck.stopUsingGPS()
        if (!TextUtils.isEmpty(exUrl)) {
            // Ends with tokenId=, so the DAO value appended next becomes that parameter's value.
            // The concatenation order below must be kept.
            val mEnvTokenStoreLocLon = "?env=" +
                getString(
                    R.string.env_name,
                ) +
                "&apikey=" +
                getString(
                    R.string.fast_api_key,
                ) +
                "&channel=Web_MobAnd" +
                "&tokenId="

            // Same coordinate rule as the guest flow. With 40.1 and -74.2 the tail becomes
            // ...&parentHost=Home&latitude=40.1&longitude=-74.2, and with either value at 0.0 it
            // ends at parentHost=Home.
            val externalURL =
                if (abs(latitude) > 0 && abs(longitude) > 0) {
                    exUrl +
                        mEnvTokenStoreLocLon +
                        SpecialtyRxDao.L().X() +
                        "&abalf=y" +
                        "&mobileAppStyle=true" +
                        "&parentHost=Home" +
                        "&latitude=" +
                        latitude +
                        "&longitude=" +
                        longitude
                } else {
                    exUrl +
                        mEnvTokenStoreLocLon +
                        SpecialtyRxDao.L().X() +
                        "&abalf=y" +
                        "&mobileAppStyle=true" +
                        "&parentHost=Home"
                }

            val responseUrlLeanplum =
                if (WebViewUtils.l(this)) {
                    "$externalURL&tSwitch=true"
                } else {
                    externalURL
                }

            // The page title comes from the manage_presc_page_name resource, unlike the fixed
            // title in the guest flow.
            startWebBasedActivity(
                responseUrlLeanplum,
                getString(
                    R.string.manage_presc_page_name,
                ),
            )
        } else {
            // With no URL, the intent field gets extra_flow_type 1 and is started in this
            // method.
            intent = Intent(this, ViewPrescriptionsActivity::class.java)
            val extras = Bundle()
            extras.putInt("extra_flow_type", 1)
            intent!!.putExtras(extras)
            startActivity(intent)
        }
    }

    private fun refillOrViewPrescriptionDeniedPermission() {
        // Variant used when location permission is denied. It runs the same personlizeRefill
        // lookup but creates no GPS tracker and adds no coordinates.
        var extUrl: String? = ""

        if ((application as SpecialtyRxApp).responseData != null) {
            val mAppFoundationConfigurationResponseList: MutableList<AppFoundationConfigurationResponse> =
                (getApplication() as SpecialtyRxApp).responseData
                    .e()
            if (mAppFoundationConfigurationResponseList.size > 0) {
                for (mAppFoundationConfigurationResponse in mAppFoundationConfigurationResponseList) {
                    if (mAppFoundationConfigurationResponse.f() == true) {
                        if (mAppFoundationConfigurationResponse.c()
                                .equals("personlizeRefill", ignoreCase = true)
                        ) {
                            if (mAppFoundationConfigurationResponse.b() == 2) {
                                extUrl = mAppFoundationConfigurationResponse.d()
                            }
                        }
                    }
                }
            }
        } else {
            // configuration could not be loaded
            showOkErrorDialog("Could not load configuration")
        }

        if (!TextUtils.isEmpty(extUrl)) {
            val mEnvTokenStoreLocLon = "?env=" +
                getString(
                    R.string.env_name,
                ) +
                "&apikey=" +
                getString(
                    R.string.fast_api_key,
                ) +
                "&channel=Web_MobAnd" +
                "&tokenId="

            // Parameters are concatenated in the same order as in the allowed flow, minus the
            // coordinates: base URL, env, apikey, channel, tokenId with the DAO value, abalf=y,
            // mobileAppStyle, parentHost.
            val externalURL =
                extUrl +
                    mEnvTokenStoreLocLon +
                    SpecialtyRxDao.L().X() +
                    "&abalf=y" +
                    "&mobileAppStyle=true" +
                    "&parentHost=Home"

            val responseUrlLeanplum =
                if (WebViewUtils.l(this)) {
                    "$externalURL&tSwitch=true"
                } else {
                    externalURL
                }

            startWebBasedActivity(
                responseUrlLeanplum,
                getString(
                    R.string.manage_presc_page_name,
                ),
            )
        } else {
            // When no URL is configured, opens the prescriptions screen with extra_flow_type 1,
            // the same fallback as the allowed flow.
            intent = Intent(this, ViewPrescriptionsActivity::class.java)
            val extras = Bundle()
            extras.putInt("extra_flow_type", 1)
            intent!!.putExtras(extras)
            startActivity(intent)
        }
    }

    fun parseRxHistoryDetails(response: JSONObject?) {
        Log.d(TAG, "Received Response$response")

        // Starts at 0 and stays 0 when the header is missing, the status is not 0000, or parsing
        // throws a JSONException. updateRefillCard then receives 0.
        var countRxsReadyForRefill = 0
        try {
            val mGetRxHistoryDetailsResponse =
                response!!.getJSONObject("getRxHistoryDetailsResponse")
            if (mGetRxHistoryDetailsResponse.has("header")) {
                val statusCode = mGetRxHistoryDetailsResponse
                    .getJSONObject("header").getString(
                        "statusCode",
                    )
                if (TextUtils.equals(statusCode, "0000")) {
                    val mRxHistoryDetails =
                        mGetRxHistoryDetailsResponse.getJSONObject("details")
                    val listArray =
                        mRxHistoryDetails.getJSONObject("rxHistory")
                            .getJSONArray("rxDetails")
                    // The count is read from the details object's readyForRefillCount. It is not
                    // derived by counting the rxDetails entries.
                    countRxsReadyForRefill =
                        mRxHistoryDetails.getInt("readyForRefillCount")
                    for (i in 0 until listArray.length()) {
                        val statusObject = listArray.getJSONObject(i)

                        if (statusObject.has("rxStatus")) statusObject.getString("rxStatus")
                        else ""
                        if (statusObject.has("holdCode")) statusObject.getString("holdCode")
                        else ""
                        if (statusObject.has("ancillaryProductInd")) statusObject.getString("ancillaryProductInd")
                        else ""
                        if (statusObject.has("acceptDigitalRefill")) statusObject.getString("acceptDigitalRefill")
                        else ""
                        if (statusObject.has("readyForRefill")) statusObject.getString("readyForRefill")
                        else ""
                        val firstFillIndicator =
                            if (statusObject.has("firstFillIndicator")) statusObject.getString("firstFillIndicator")
                            else ""

                        // The DAO flag is read once per array entry, so the DAO must be non-null
                        // whenever rxDetails has entries.
                        if (specialtyRxDao!!.a("enable_FirstFill_Indicator")) {
                            if (TextUtils.equals(firstFillIndicator, "N")) {
                            }
                        }
                    }
                }
            }
        } catch (e: JSONException) {
            Log.e(TAG, "Exception in JSON", e)
        }
        // Runs after the try block, so a JSONException still updates the card, using the last
        // count assigned.
        updateRefillCard(countRxsReadyForRefill)
    }

    private fun prepareIntent(
        intent: Intent,
        reminder: Reminder?,
    ) {
        // reminder must be non-null; the !! throws before any extra is written.
        intent.putExtra("adherence", reminder!!.a())
        // reminder_frequency and reminder_text both come from reminder.h().c().
        intent.putExtra("reminder_id", reminder.f()) // patient reminder id
        intent.putExtra("reminder_type", reminder.m().a())
        intent.putExtra("reminder_frequency", reminder.h().c())
        intent.putExtra("group_id", reminder.e())
        val t = reminder.n()
        // The time is switched to UTC for the stored reminder_time string, then back to the device
        // zone so the display text shows local time.
        t.switchTimezone("Z")
        intent.putExtra("reminder_time", t.toString())
        t.switchTimezone(Time.getCurrentTimezone())
        val text = StringBuilder()
        // Produces the frequency, then " @ ", then a 12-hour time with a space-padded hour, e.g.
        // "<frequency> @  8:05 PM".
        intent.putExtra("reminder_text", text.append(reminder.h().c()).append(" @ ").append(t.format("%l:%M %p")).toString())
    }

    fun recordServiceTimesCompletion() {
        // Acts only when all five flags are true. It reports the dashboard page-load key to
        // PerformanceTracker and then clears the flags, so the next report needs a full new set.
        // If any flag is false, nothing happens.
        if (isBadgeCountComplete && isTrustedAuthenticateComplete &&
            isGetRxHistoryComplete && isRetrieveAccBalComplete && isRetrieveFormOfPayComplete
        ) {
            // All service times are completed
            PerformanceTracker.a().d("android_spec_dashboard_pageload")
            isBadgeCountComplete = false
            isTrustedAuthenticateComplete = false
            isGetRxHistoryComplete = false
            isRetrieveAccBalComplete = false
            isRetrieveFormOfPayComplete = false
        }
    }

    companion object {
        /**
         * Tag used by every Log call in this class.
         */
        val TAG: String = HomePageActivity::class.java.simpleName
    }

}
