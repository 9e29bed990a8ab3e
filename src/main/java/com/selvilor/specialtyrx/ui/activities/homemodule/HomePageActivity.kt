package com.selvilor.specialtyrx.ui.activities.homemodule

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.obvitro.cvschat.interfaces.SessionTokenListener
import com.selvilor.specialtyrx.R
import com.selvilor.specialtyrx.SpecialtyRxApp
import com.selvilor.specialtyrx.data.dao.AppDataStore
import com.selvilor.specialtyrx.receivers.BackgroundBroadcastReceiver
import com.selvilor.specialtyrx.ui.activities.loginmodule.MFALogoutViewModel
import com.selvilor.specialtyrx.utils.ActivityUtils
import analytics.PerformanceTracer
import dagger.hilt.android.AndroidEntryPoint
import app.support.ErrorCodeParser
import app.util.AppUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import org.json.JSONException
import org.json.JSONObject

@AndroidEntryPoint
class HomePageActivity :
    ToolBarActivityNew() {
    var mfaLogoutViewModel: MFALogoutViewModel? = null

    private var messageCount: String? = null

    var savedToken: String = ""
    var pendingUrl: String = ""
    private var accountBalanceTraceKey: String = ""
    private var context: Context? = this
    private val mobDao: AppDataStore? = AppDataStore.getInstance()
    private var refillIcon: ImageView? = null
    private var ordersIcon: ImageView? = null
    private var prescriptionsIcon: ImageView? = null
    var isTrustedFlag: Boolean = false

    var isNonMbrOrderApiVisiting: Boolean = false

    private var badgeCountView: View? = null
    private var callView: View? = null
    private var fepCallLayout: View? = null
    private var fepLine2: View? = null
    private var nonFepCallTTY: View? = null
    private var needHelpBetaMock: View? = null
    private var nonFepCallBtn: View? = null
    private var fepContact: View? = null
    private var getHelpButton: TextView? = null
    private var findLocation: TextView? = null

    private var pharmactTimeText: TextView? = null

    private var messageFragment: Boolean = false
    private var helpFragment: Boolean = false

    private var cookieFlagEnabled = false
    private var dashboardTracked = false
    private var isAuthenticated = false
    private var isNewLogoutFlow = false

    // Contact section flags, cleared on sign-out
    private var fepLine2Visible = false
    private var nonFepCallTTYVisible = false
    private var nonFepCallBtnVisible = false
    private var fepContactVisible = false


    /**
     * Only records which screen was asked for. The flags are read in
     * checkForCustomToTopNavigation, which runs from onCreate, so a new intent on a live instance
     * does not switch fragments by itself.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)

        // Check if the intent has extras
        if (intent.extras != null) {
            // A missing "FragName" extra gives "", which matches neither branch, so both flags
            // stay as they were.
            if (intent.extras!!.getString("FragName", "") == "message") {
                messageFragment= true
            } else if (intent.extras!!.getString("FragName", "") == "help") {
                helpFragment =true
            }
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

       // On API 17 and up, a destroyed but not yet finishing instance is finished at once. The
       // rest of onCreate still runs afterwards.
       if( !this.isFinishing()&&Build.VERSION.SDK_INT>= Build.VERSION_CODES.JELLY_BEAN_MR1
        ) {
            if (this.isDestroyed()) {
                finish()
            }
        }

        savedToken = ""


        pendingUrl = ""
        // The first flowOn moves the data store read to IO. onEach runs under the later Main
        // flowOn, and launchIn(lifecycleScope) cancels collection when the activity is destroyed.
        AppDataStore.getInstance()
            .getAccountBalance(SpecialtyRxApp.getInstance().getString(R.string.unread_message_count))
            .flowOn(Dispatchers.IO)
            .onEach { response: String? ->
                SpecialtyRxApp.getInstance().setUnreadMsgCount(response)
            }
            .flowOn(Dispatchers.Main)
            .launchIn(lifecycleScope)

        // The layout must be set before any findViewById call and before fragments are added into
        // frame_layout_fragment.
        setContentView(R.layout.activity_home)
        initMFAViewModel()
        // Runs after initMFAViewModel, so a fragment added here can already use the logout view
        // model.
        checkForCustomToTopNavigation()

        pharmactTimeText = findViewById(R.id.pharmacy_timings)
        initCallViewsFep()
        getCallInfoFep()
        // messageCount is only set through setNtfitionCount, so this is null unless that call came
        // before onCreate finished.
        if (messageCount != null) {
            invalidateOptionsMenu()
        }
    }

    /**
     * Throws a NullPointerException if read before initCallViewsFep has bound these views.
     */
    val isAnyLayoutVisible: Boolean
        get() = fepContact!!.getVisibility() == View.VISIBLE || nonFepCallBtn!!.getVisibility() == View.VISIBLE || nonFepCallTTY!!.getVisibility() == View.VISIBLE

    private fun initCallViewsFep() {
        this.getHelpButton = findViewById<View>(R.id.get_help_button) as TextView
        this.findLocation = findViewById<TextView>(R.id.find_location)
        this.refillIcon = findViewById(R.id.icon_refill_prescription)
        this.ordersIcon = findViewById(R.id.icon_view_order)
        this.prescriptionsIcon = findViewById(R.id.icon_view_prescriptions)
        this.fepCallLayout = findViewById<View>(R.id.call_container_fep_live) as View
        this.fepLine2 = findViewById<View>(R.id.fep_line_2) as View
        this.nonFepCallTTY = findViewById<View>(R.id.non_fep_call_tts_layout) as View
        this.nonFepCallBtn = findViewById<View>(R.id.non_fep_call_button_layout) as View
        this.needHelpBetaMock =
            findViewById<View>(R.id.need_help_children_live) as View
        this.fepContact = findViewById<View>(R.id.fep_contact_details) as View
        this.callView = findViewById<View>(R.id.call_view) as View
    }

    /**
     * The second parameter is ignored.
     */
    fun setNtfitionCount(notfitionCount: String, internal: String?) {
        messageCount = notfitionCount

        Log.d("PushProvider", "setNtfitionCount messageCount$messageCount")
    }

    private fun getCallInfoFep() {
        // Looks up the same view that initCallViewsFep already bound, so the reference is the
        // same.
        fepContact = findViewById<View>(R.id.fep_contact_details) as View
    }




    override fun onResume() {
        super.onResume()
    }

    /**
     * Clears the stored unread count. If the user is still authenticated, it also marks the
     * session as signed out and blanks the access token.
     */
    override fun onDestroy() {
        stopService(Intent(this, ChatOverlayActivityNew::class.java))
        val AUTHENTICATE: String = "Authenticating..."
        mobDao!!.s(
            getString(R.string.unread_message_count),
            0
        ) // Reset in room DB.
        if (AppDataStore.getInstance().isAuthenticated()) {
            AppDataStore.getInstance().setAuthStatus("false")
            AppDataStore.getInstance().setUnreadMsgCount(AUTHENTICATE)
            AppDataStore.getInstance().setAccessToken("")

            SpecialtyRxApp.getInstance()
                .setSgTokenId(AUTHENTICATE)
        }

        super.onDestroy()
    }

    private fun setCookieFlagEnabled(enabled: Boolean) {
        cookieFlagEnabled = enabled
    }

    private fun setDashboardTracked(tracked: Boolean) {
        dashboardTracked = tracked
    }

    // Tracks the dashboard once both the balance and the message count calls have finished
    private fun dispatchDashboardTrack() {
        if (cookieFlagEnabled && dashboardTracked) {
            AppDataStore.getInstance()
                .setTabTitle("Dashboard", true)
            cookieFlagEnabled = false
            dashboardTracked = false
        }
    }

    private fun clearDashboardTracking() {
        cookieFlagEnabled = false
        dashboardTracked = false
    }


/*
     Gets MFALogoutViewModel from the factory of the application's logout component.
*/

    private fun initMFAViewModel() {
        // The cast to a non-null Factory throws if the component returns null.
        val mfaLogoutViewModelFactory: ViewModelProvider.Factory? =
            ((application as SpecialtyRxApp).mfaLogoutViewComponent).factory()

        val context = this

        mfaLogoutViewModel = ViewModelProvider(
            context,
            mfaLogoutViewModelFactory as ViewModelProvider.Factory
        )
            .get(
                MFALogoutViewModel::class.java
            )
    }


    /**
     * The message center wins over help when both flags are set. Each flag is cleared once used,
     * so it does not fire again. With no flag set, the profile fragment is shown.
     */
    private fun checkForCustomToTopNavigation() {
        if (messageFragment) {
            onMessageCenter()
            messageFragment = false
        } else if (helpFragment) {
            handleNeedHelp()
            helpFragment = false
        } else {
            createMessageFragment()
        }
    }

    private fun onMessageCenter() {
        val messageFrag = MessageCenterFragment()
        // add is used rather than replace, so every call stacks another fragment in the same
        // container.
        mFragmentTransaction = supportFragmentManager.beginTransaction()
        mFragmentTransaction!!.add(R.id.frame_layout_fragment, messageFrag).commit()
    }

    private var mFragmentTransaction: FragmentTransaction? = null

    private fun handleNeedHelp() {
        val needHelpBeta = HistoryFragment()

        mFragmentTransaction = supportFragmentManager.beginTransaction()
        mFragmentTransaction!!.add(R.id.frame_layout_fragment, needHelpBeta, HISTORY_TAG).commit()
    }

    private fun createMessageFragment() {
        val needdHelpMessageFragment = ProfileFragment()
        mFragmentTransaction = supportFragmentManager.beginTransaction()
        mFragmentTransaction!!.add(R.id.frame_layout_fragment, needdHelpMessageFragment, PROFILE_TAG)
            .commit()
    }
    class ContextCheck(private val context: Context) : () -> Boolean {
        override fun invoke(): Boolean {
            return AppUtil.isNetworkConnected(context)
        }
    }

    /**
     * The token is read from the data store at call time, so the listener always gets the current
     * value.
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
    object EnableFlag : ()->Unit{
        override fun invoke() {
            SpecialtyRxApp.getInstance().setSessionActive(true)

        }

    }
    object DisableFlag :()->Unit{
        override fun invoke() {
            SpecialtyRxApp.getInstance().setSessionActive(false)        }
    }
    class AccountBalanceCollector(
        private val activity: HomePageActivity
    ) : FlowCollector<HomePageViewModel.BalanceState> {

        /**
         * Only Success states are handled; other states are ignored.
         */
        override suspend fun emit(value: HomePageViewModel.BalanceState) {
            if (value is HomePageViewModel.BalanceState.Success) {

                // The trace is looked up by accountBalanceTraceKey. When no trace exists, the
                // cookie flag is never set, so the dashboard event cannot fire from this side.
                PerformanceTracer.getInstance().getTrace(
                    activity.accountBalanceTraceKey
                )?.also { trace ->

                    trace.putAttribute("ResponseCode", "0000")
                    PerformanceTracer.getInstance().getTrace(
                        activity.accountBalanceTraceKey
                    )?.also { balanceTrace ->
                        balanceTrace.putAttribute(
                            "messageStatus",
                            value.data.data.getAccountBalance.statusDescription)

                        balanceTrace.putAttribute(
                            "ResponseCode",
                            value.data.data.getAccountBalance.statusCode)

                        // This stops the trace keyed by savedToken, which holds the logout URL
                        // after a refresh error and is otherwise "".
                        PerformanceTracer.getInstance().stopTrace(
                            activity.savedToken
                        )
                    }

                    PerformanceTracer.getInstance().stopTrace(
                        activity.accountBalanceTraceKey
                    )

                    activity.setCookieFlagEnabled(true)
                    activity.dispatchDashboardTrack()
                }

                // Balance data is bound on every Success, whether or not a trace exists.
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
                // A null access token is stored as "", so the fields below are never set to null.
                val localAccessToken = mTokenInfoResponse.data.response.token.access_token ?: ""

                AppDataStore.getInstance().setAccessToken(localAccessToken)
                AppDataStore.getInstance().setSessionToken(localAccessToken)
                ErrorCodeParser.updateAccessToken(localAccessToken)

                // The receiver gets the status code, description and iceTokenId from the refresh
                // response.
                val refreshIntent = Intent(activity.context, BackgroundBroadcastReceiver::class.java).apply {
                    action = "com.selvilor.specialtyrx.broadcast.action.refresh"
                    putExtra("key_status_code", value.data.statusCode)
                    putExtra("key_status_desc", value.data.statusDescription)
                    putExtra("key_token_type", value.data.data.response.iceTokenId)
                }
                activity.context?.sendBroadcast(refreshIntent)

                // The session timer restarts only after a successful refresh.
                SpecialtyRxApp.getInstance().resetSessionTimer(1)
            } else if (value is HomePageViewModel.RefreshTokenState.Error) {
                Log.e("RefsehError@@@@@@@@", "refreshError")
                activity.showProgress(false)

                PerformanceTracer.getInstance().getTrace(
                    activity.pendingUrl
                )?.also { trace ->

                    ErrorCodeParser.parse(value.errorCode)?.let {
                        trace.putAttribute("ResponseCode", value.errorCode)
                    }
                    trace.putAttribute("messageStatus", value.errorType)
                    PerformanceTracer.getInstance().stopTrace(
                        activity.pendingUrl
                    )
                }

                AppDataStore.getInstance().getKeyAccessToken()
                // savedToken becomes the full logout URL (MFA base URL plus the v3 or v1 path).
                // LogoutStateCollector uses it as the trace key, so it must be set before logout()
                // is called.
                if (activity.isNewLogoutFlow) {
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
        @SuppressLint("UnsafeIntentLaunch")
        override suspend fun emit(value: MFALogoutViewModel.LogoutState) {
            // Success resets the screen to its signed-out state: unread count set to 0, locked
            // icons, call view hidden, contact flags and dashboard tracking cleared, then an
            // automatic sign-out.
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
                activity.mobDao?.s(
                    activity.getString(R.string.unread_message_count),
                    0
                ) // Reset in room DB.
                // The login response is cleared only if this activity had marked itself
                // authenticated.
                if (activity.isAuthenticated) {
                    activity.isAuthenticated = false
                    activity.mobDao?.setAccessToken("")
                    SpecialtyRxApp.getInstance().setLoginResponse(null)
                }
                // Show sign in button
                activity.findViewById<View>(R.id.sign_in_layout).visibility = View.VISIBLE
                activity.refillIcon?.setImageResource(R.drawable.refill_prescription_teardrop_locked)
                activity.ordersIcon?.setImageResource(R.drawable.view_orders_teardrop_locked)
                activity.prescriptionsIcon?.setImageResource(R.drawable.view_prescriptions_teardrop_locked)
                activity.callView?.visibility = View.GONE
                activity.fepLine2Visible = false
                activity.nonFepCallTTYVisible = false
                activity.nonFepCallBtnVisible = false
                activity.fepContactVisible = false
                activity.mobDao?.setTabTitle("Account Balance", false)
                activity.clearDashboardTracking()
                activity.mobDao?.setAccessToken("")
                ActivityUtils.signOutAutomatically(activity)
            } else if (value is MFALogoutViewModel.LogoutState.Error) {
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


    class JsonPostRequest(
        url: String,
        jsonObject: JSONObject, messageCountListener: MessageCountListener,
        errorListener: Response.ErrorListener,
    ) : JsonObjectRequest(Request.Method.POST, url, jsonObject, messageCountListener, errorListener)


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
                // A missing response or response object gives null here, and null never equals
                // successCode, so that case goes to the error branch.
                if (getMessage?.getString(codeKey).equals(successCode, ignoreCase = true)) {
                    // The count is parsed but not used. getString throws JSONException when the
                    // key is missing, which sends control to the catch block.
                    val messageCount: String? = response?.getJSONObject(detailKey)
                        ?.getString(detailKeyValue)
                    // The dashboard-tracked flag is set only when the trace exists.
                    PerformanceTracer.getInstance().getTrace(traceName)?.let {
                        it.putAttribute("ResponseCode", "0000")
                        PerformanceTracer.getInstance().stopTrace(traceName)
                        activity.setDashboardTracked(true)
                        activity.dispatchDashboardTrack()
                    }
                } else {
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
                    activity.isTrustedFlag = false
                    // Throws a NullPointerException if badgeCountView was never assigned.
                    activity.badgeCountView!!.setEnabled(true)
                    activity.invalidateOptionsMenu()
                }
            } catch (e: JSONException) {
                // Any JSON parse error re-enables the badge and always marks the dashboard as
                // tracked, even when no trace exists.
                activity.isTrustedFlag = false
                activity.badgeCountView!!.setEnabled(true)
                activity.invalidateOptionsMenu()
                Log.e(tag, "Exception in JSON", e)
                PerformanceTracer.getInstance().stopTrace(traceName)

                activity.setDashboardTracked(true)

                activity.dispatchDashboardTrack()
            }
        }
    }

    companion object {
        val tag: String = HomePageActivity::class.java.simpleName
    }

}
