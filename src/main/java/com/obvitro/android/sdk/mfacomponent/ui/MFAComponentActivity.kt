/*
 * Runs a one-time-passcode check inside a Compose screen and reports the outcome to the launching
 * activity through setResult and finish. OtpRequestView reads the user and two flags from the
 * intent and builds a navigation host whose callbacks start code generation, code verification,
 * consent and retry navigation. Both network calls are flows from the view model, collected in
 * lifecycleScope; each starts a URL metric and trace keyed by its URL, which the result branches
 * look up and stop. The channel choice and the values from the generation response are kept in
 * fields and reused to build later otp_screen routes. onCreate hands the application a clock time
 * 30 minutes ahead, and the application calls back through onSessionCompleted, which swaps the
 * dialog state that the content observes.
 */
package com.obvitro.android.sdk.mfacomponent.ui

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Bundle
import android.util.Log
import android.view.WindowManager
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavHostController
import androidx.navigation.compose.rememberNavController
import com.selvilor.specialtyrx.R
import com.obvitro.android.sdk.mfacomponent.common.MFAAlertDialog
import com.obvitro.android.sdk.mfacomponent.model.DialogModel
import com.obvitro.android.sdk.mfacomponent.model.MFAUser
import com.obvitro.android.sdk.mfacomponent.model.OtpGenRequest
import com.obvitro.android.sdk.mfacomponent.model.OtpGenResponse
import com.obvitro.android.sdk.mfacomponent.model.OtpVerifyRequest
import com.obvitro.android.sdk.mfacomponent.model.OtpVerifyResponse
import com.obvitro.android.sdk.mfacomponent.utils.AdobeAttribteName
import com.obvitro.android.sdk.mfacomponent.utils.AttributeValue
import com.obvitro.android.sdk.mfacomponent.utils.CVSAdobeAnalytics
import com.obvitro.android.sdk.mfacomponent.utils.CvsPerformanceManager
import com.obvitro.android.sdk.mfacomponent.utils.DataState
import com.obvitro.android.sdk.mfacomponent.viewmodel.MFAComponentViewModel
import com.google.firebase.perf.FirebasePerformance
import com.google.firebase.perf.metrics.HttpMetric
import dagger.hilt.android.AndroidEntryPoint
import java.text.SimpleDateFormat
import java.util.Calendar
import kotlinx.coroutines.launch

/**
 * Implements SessionStateListener so the application, handed this activity in startTimer, can call
 * onSessionCompleted on it.
 */
@AndroidEntryPoint
class MFAComponentActivity : SessionStateListener, Hilt_MFAComponentActivity() {
    companion object {
        val TAG = MFAComponentActivity::class.java.simpleName
        /**
         * Intent extra keys: one for the parcelable user, two for booleans that OtpRequestView
         * reads with a default of true when the caller omits them.
         */
        const val EXTRA_ARG_MFA_USER = "EXTRA_ARG_MFA_USER"
        const val IS_FROM_CARE_MARK = "IS_FROM_CARE_MARK"
        const val IS_FROM_LOGIN = "IS_FROM_LOGIN"
    }

    /**
     * Resolved lazily through ViewModelProvider scoped to this activity, so the same instance
     * survives recomposition and is created on first use, after the activity exists.
     */
    private val viewModel: MFAComponentViewModel by lazy {
        ViewModelProvider(this).get(MFAComponentViewModel::class.java)
    }

    /**
     * Set from the intent on each composition of OtpRequestView; every request URL, the API key
     * and the session key are read from it.
     */
    private var mfaUser: MFAUser? = null
    private var isFromLogin: Boolean = true
    private var otpGenerationUrl: String? = null
    private var otpValidationUrl: String? = null
    /**
     * Set by startOtpGenRequest. It picks "sms" or "email" for the request and the success
     * analytics, and it is the first segment of every otp_screen route.
     */
    private var isPhoneNumberSelected: Boolean = false
    /**
     * This and the next two fields change only in getOtpRequestCount. Until a generation response
     * arrives, a retry route is built from these defaults.
     */
    private var otpRegenerationAllowed: Boolean = true
    /**
     * Held as a String because the response value is copied as is into routes and into a metric
     * attribute.
     */
    private var otpRequestCount: String = "0"
    private var isFromCareMarkApp: Boolean = true
    private var userConsentNeeded: Boolean = false

    /**
     * Assigned during composition in OtpRequestView; any navigation before the first composition
     * would throw UninitializedPropertyAccessException.
     */
    private lateinit var navController: NavHostController
    /**
     * Route captured when a session dialog is shown. The analytics helpers match it by substring,
     * so while it is still empty no screen-specific keys are added.
     */
    private var screenName: String = ""

    /**
     * Runs on every recomposition, so the intent is re-read each time; rememberNavController keeps
     * the same controller across recompositions.
     */
    @Composable
    private fun OtpRequestView() {
        // The !! makes a missing or wrongly typed user extra fail with a NullPointerException
        // during the first composition.
        mfaUser = intent.getParcelableExtra<MFAUser>(EXTRA_ARG_MFA_USER)!!
        isFromCareMarkApp = intent.getBooleanExtra(IS_FROM_CARE_MARK, true)
        isFromLogin = intent.getBooleanExtra(IS_FROM_LOGIN, true)
        navController = rememberNavController()
        // Falls back to "prod" when the user is absent or carries no environment, and initialises
        // the analytics wrapper with that value.
        val env = mfaUser?.environment ?: ("prod")
        CVSAdobeAnalytics.initialize(this, env)
        // Callbacks are passed by position. Two of them both route to onConsentAction, and the
        // lambda for the verify request ignores a null request.
        MFANavHost(
            this.navController,
            this.mfaUser,
            { isPhoneSelected -> startOtpGenRequest(isPhoneSelected) },
            { otpVerifyRequest -> otpVerifyRequest?.let { verifyOtp(it) } },
            { newRoute -> onToolbarAction(newRoute) },
            { newRoute -> onConsentAction(newRoute) },
            { newRoute -> onConsentAction(newRoute) },
            { -> onRetryClick() },
            { onReturnClick() },
            { newRoute -> showErrorOnOtp(newRoute) },
            isFromCareMarkApp,
            isFromLogin
        )
    }

    /**
     * Picks the analytics event by comparing the dialog title with the initial-warning string; any
     * other title counts as the expired dialog. Analytics are sent from the composable body, so
     * they run whenever it is composed.
     */
    @Composable
    private fun SessionDialog() {
        if (dialogModel.value.title == getString(R.string.dialog_initial_warn_title)) {
            sendAdobeAnalyticsForSessionWillExpireSoonModal(isFromCareMarkApp, screenName)
        } else {
            sendAdobeAnalyticsForSessionExpiredModal(isFromCareMarkApp, screenName)
        }
        MFAAlertDialog(
            title = dialogModel.value.title,
            text = dialogModel.value.text,
            buttonText = dialogModel.value.btnText,
            onConfirmButtonClick = dialogModel.value.onConfirmButtonClick
        )
    }

    /**
     * Compose state read in setContent: assigning a new DialogModel to value recomposes the
     * Surface and shows or hides the dialog. onConfirmButtonClick is passed as a function
     * reference taking an Int.
     */
    private val dialogModel: MutableState<DialogModel> =
        mutableStateOf(
            DialogModel(
                onConfirmButtonClick = ::onConfirmButtonClick
            )
        )

    /**
     * The session timer starts before the content is set, so the application holds this activity
     * as its listener from the first frame.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        startTimer()
        // Block screenshots and screen recording of the OTP flow
        window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE)

        // Turns on performance collection so the URL metrics and traces started around each
        // request are recorded.
        FirebasePerformance.getInstance().isPerformanceCollectionEnabled = true

        setContent {
            Surface(
                modifier = Modifier
                    .fillMaxWidth()
                    .fillMaxHeight(), color = Color.White
            ) {
                // Must stay before the dialog check: this call assigns navController, which the
                // next lines read.
                OtpRequestView()
                // When showDialog is true, the current route is stored in screenName before
                // SessionDialog reads it for analytics. A route of null is stored as the text
                // "null".
                if (dialogModel.value.showDialog) {
                    screenName = navController.currentDestination?.route.toString()
                    Log.i("ScreenName", screenName)
                    SessionDialog()
                }
            }
        }
    }

    /**
     * A null route closes the activity without setting a result here; any other value is pushed
     * onto the back stack.
     */
    private fun onToolbarAction(newRoute: String?) {
        if (null == newRoute) {
            finish()
        } else {
            navController.navigate(newRoute)
        }
    }

    /**
     * Pops the current destination before navigating, so the new route replaces it and back goes
     * to the screen before it.
     */
    private fun onConsentAction(newRoute: String) {
        navController.popBackStack()
        navController.navigate(newRoute)
    }

    /**
     * Despite the name, it returns nothing and stores three values from the response; routes built
     * afterwards read them.
     */
    private fun getOtpRequestCount(otpGenResponse: OtpGenResponse) {
        otpRequestCount = otpGenResponse.generatedOTPCount
        otpRegenerationAllowed = otpGenResponse.isOtpRegenerationAllowed
        userConsentNeeded = otpGenResponse.userConsentNeeded
    }

    /**
     * Example: phone chosen, regeneration allowed, count "2", caller flag true, no consent gives
     * "otp_screen/true/success/true/2/true/false".
     */
    private fun onRetryClick() {
        val rout = "otp_screen/" + isPhoneNumberSelected + "/" + "success"
        navController.navigate(
            rout + "/" + otpRegenerationAllowed + "/" + otpRequestCount + "/" + isFromCareMarkApp + "/" + userConsentNeeded
        )
    }

    /**
     * Ends the flow with the session-timeout result; the 0 fills the Int parameter that
     * clearSession shares with the dialog callback.
     */
    private fun onReturnClick() {
        clearSession(0)
    }

    /**
     * The navController parameter shadows the field of the same name; startOtpGenRequest passes
     * the field.
     */
    private fun handleOtpGenSuccessResponse(
        navController: NavHostController,
        otpGenResponse: OtpGenResponse
    ) {
        // The metric is looked up by the same URL key used in startUrlMetric, so the URL string
        // must not change between start and stop.
        val metric: HttpMetric? = otpGenerationUrl?.let {
            CvsPerformanceManager.instance.getMetric(it)
        }
        // toInt throws NumberFormatException if the status code is not numeric, and that happens
        // before any navigation.
        metric?.setHttpResponseCode(otpGenResponse.statusCode.toInt())
        metric?.putAttribute("UserConsentNeeded", otpGenResponse.userConsentNeeded.toString())
        metric?.putAttribute("OTPGeneratedCount", otpGenResponse.generatedOTPCount)
        metric?.let {
            otpGenerationUrl?.let { it1 ->
                CvsPerformanceManager.instance.stopUrlMetric(
                    it1, it
                )
            }
        }
        // Must run before either route is built, because both routes read the fields it sets.
        getOtpRequestCount(otpGenResponse)
        // The consent route is formatted without the "success" segment and without the consent
        // flag; the otp route passes both as format arguments to the string resource.
        if (otpGenResponse.userConsentNeeded) {
            val rout = "${getString(
                R.string.consent_screen,
                isPhoneNumberSelected,
                otpRegenerationAllowed,
                otpRequestCount,
                isFromCareMarkApp
            )}"
            navController.navigate(rout)
        } else {
            val rout = "${
                getString(
                    R.string.otp_screen,
                    isPhoneNumberSelected,
                    "success",
                    otpRegenerationAllowed,
                    otpRequestCount,
                    isFromCareMarkApp,
                    otpGenResponse.userConsentNeeded
                )
            }"
            navController.navigate(rout)
        }
    }

    /**
     * Order matters: the channel choice is stored first because the success handler and later
     * routes read it from the field.
     */
    private fun startOtpGenRequest(phoneSelected: Boolean) {
        isPhoneNumberSelected = phoneSelected
        // A missing user yields an empty session key instead of a failure at this step.
        val otpGenReq = OtpGenRequest(
            mfaOTPSessionKey = mfaUser?.mfaOTPSessionKey ?: "",
            communicationChannelType = if (phoneSelected) "sms" else "email"
        )

        // The path is appended straight onto baseUrl, so baseUrl must end with its own separator.
        otpGenerationUrl = "${mfaUser?.baseUrl}otp-generation"
        // Starts a POST metric and a trace keyed by the URL; the result branches below look up and
        // stop the metric by that same key.
        CvsPerformanceManager.instance.startUrlMetric(
            otpGenerationUrl!!, CvsPerformanceManager.instance.HttpMethodPOST
        )
        CvsPerformanceManager.instance.startTrace(otpGenerationUrl!!)

        // Only whether an API key exists is logged, not its value.
        Log.i("OkHttp", "apikey present : ${mfaUser?.apiKey != null}")

        lifecycleScope.launch {
            // mfaUser?.apiKey!! throws when the user or its key is null, inside the coroutine,
            // before the request is sent.
            viewModel.generateOtp(otpGenReq, otpGenerationUrl!!, mfaUser?.apiKey!!).collect { state ->
                when (state) {
                    is DataState.Success<*> -> handleOtpGenSuccessResponse(
                        navController,
                        state.data as OtpGenResponse
                    )

                    is DataState.Error<*> -> {
                        // A generation error ends the whole flow: the metric and trace are closed,
                        // a result is set and the activity finishes.
                        Log.i("OkHttp", "startOtpGenRequest : Error")
                        val metric: HttpMetric? = otpGenerationUrl?.let {
                            CvsPerformanceManager.instance.getMetric(it)
                        }
                        // 500 is recorded because this branch reads no status code from the
                        // response.
                        metric?.setHttpResponseCode(500)
                        metric?.let {
                            otpGenerationUrl?.let { it1 ->
                                CvsPerformanceManager.instance.stopUrlMetric(
                                    it1, it
                                )
                                CvsPerformanceManager.instance.stopTrace(it1)
                            }
                        }
                        // The result carries the literal "Error" under EXTRA_MFA_TOKEN together
                        // with the RESULT_GEN_ERROR code.
                        val returnIntent = Intent()
                        returnIntent.putExtra("EXTRA_MFA_TOKEN", "Error")
                        setResult(MFAResultValue.RESULT_GEN_ERROR.value, returnIntent)
                        finish()
                    }

                    is DataState.Loading -> Log.i("OkHttp", "startOtpGenRequest : Loading")
                }
            }
        }
    }


    /**
     * Example: at 2:10 PM local time this passes "02:40 PM" followed by the zone name, because the
     * format uses a 12-hour clock, AM/PM and the zone.
     */
    private fun startTimer() {
        val mCalendar: Calendar = Calendar.getInstance()
        // Calendar.add rolls the hour and the day as needed, so 11:45 PM becomes 12:15 AM.
        mCalendar.add(Calendar.MINUTE, 30)
        val strDate: String = SimpleDateFormat("hh:mm a z").format(mCalendar.time).toString()
        (application as MFAComponentApplication).startTimer(this, strDate)
    }

    /**
     * Builds the validation URL in the same way as generation, starts its metric and trace, then
     * maps each state of the flow to navigation or a result.
     */
    private fun verifyOtp(otpVerifyRequest: OtpVerifyRequest) {

        otpValidationUrl = "${mfaUser?.baseUrl}otp-validation"
        CvsPerformanceManager.instance.startUrlMetric(
            otpValidationUrl!!, CvsPerformanceManager.instance.HttpMethodPOST
        )
        // The trace is keyed by the same URL as the metric, and the success branch stops both
        // together.
        CvsPerformanceManager.instance.startTrace(otpValidationUrl!!)

        lifecycleScope.launch {
            viewModel.verifyOtp(otpVerifyRequest, otpValidationUrl!!, mfaUser?.apiKey!!)
                .collect { state ->
                    when (state) {
                        is DataState.Success<*> -> {
                            // Success analytics are sent before the payload is cast, with the
                            // channel chosen at generation.
                            sendAdobeAnalyticsForOnAuthenticationSuccess(isPhoneNumberSelected)
                            val metric: HttpMetric? = otpValidationUrl?.let {
                                CvsPerformanceManager.instance.getMetric(it)
                            }
                            if (state.data != null || state.toString().length > 0) {
                                val otpResponse: OtpVerifyResponse = state.data as OtpVerifyResponse
                                metric?.setHttpResponseCode(otpResponse.statusCode.toInt())
                                metric?.putAttribute(
                                    "OtpValidation", otpResponse.statusDescription
                                )
                                metric?.let {
                                    otpValidationUrl?.let { it1 ->
                                        CvsPerformanceManager.instance.stopUrlMetric(
                                            it1, it
                                        )
                                        CvsPerformanceManager.instance.stopTrace(
                                            it1
                                        )
                                    }
                                }
                                // Navigates to the success screen and then finishes in the same
                                // step, so the caller gets the result at once.
                                val rout = "${getString(R.string.success_screen)}"
                                navController.navigate(rout)
                                // Both tokens are returned under fixed extra keys with the
                                // RESULT_OK code.
                                val returnIntent = Intent()
                                returnIntent.putExtra(
                                    "EXTRA_MFA_TOKEN", otpResponse.mfaToken
                                )
                                returnIntent.putExtra(
                                    "EXTRA_MFA_ByPass_TOKEN", otpResponse.mfaBypassToken
                                )
                                setResult(MFAResultValue.RESULT_OK.value, returnIntent)
                                finish()
                            }
                        }

                        is DataState.Error<*> -> {
                            // An error payload parsed as an OtpVerifyResponse picks the next
                            // screen from its fault type and last-attempt flag; a missing body or
                            // a failure text leaves the code screen as it is.
                            if (state.data is OtpVerifyResponse) {
                                // The fault type is matched by substring; a null fault or type
                                // counts as false for both checks through the == true comparison.
                                val otpResponse: OtpVerifyResponse =
                                    state.data as OtpVerifyResponse
                                val maxValidationAttemptExhausted: Boolean =
                                    otpResponse.fault?.type?.contains("MAX_ALLOWED_VALIDATION") == true
                                val misMatch: Boolean =
                                    otpResponse.fault?.type?.contains("OTP_MISMATCH") == true
                                Log.i("ErrorType", "OTP_MISMATCH $misMatch")
                                Log.i(
                                    "ErrorType",
                                    "MAX_ALLOWED_VALIDATION $maxValidationAttemptExhausted"
                                )

                                // Error metrics record the validation count and both fault flags,
                                // then stop the metric; the trace is left running.
                                val metric: HttpMetric? = otpValidationUrl?.let {
                                    CvsPerformanceManager.instance.getMetric(it)
                                }
                                metric?.setHttpResponseCode(otpResponse.statusCode.toInt())
                                metric?.putAttribute(
                                    "OtpValidationCount", otpResponse.validatedOTPCount
                                )
                                metric?.putAttribute("OtpMisMatch", misMatch.toString())
                                metric?.putAttribute(
                                    "OtpMaxAllowedValidations", maxValidationAttemptExhausted.toString()
                                )
                                metric?.let {
                                    otpValidationUrl?.let { it1 ->
                                        CvsPerformanceManager.instance.stopUrlMetric(
                                            it1, it
                                        )
                                    }
                                }

                                // Status codes "5004" and "5001" take their failure message from
                                // string resources; any other code sends the response's own
                                // description.
                                if (otpResponse.statusCode == "5004") {
                                    sendAdobeAnalyticsForOnAuthenticationFailure(
                                        otpResponse.statusCode,
                                        getString(R.string.error_code_5004)
                                    )
                                } else if (otpResponse.statusCode == "5001") {
                                    sendAdobeAnalyticsForOnAuthenticationFailure(
                                        otpResponse.statusCode,
                                        getString(R.string.error_code_5001)
                                    )
                                } else {
                                    sendAdobeAnalyticsForOnAuthenticationFailure(
                                        otpResponse.statusCode, otpResponse.statusDescription
                                    )
                                }
                                // Branch order matters: a mismatch is checked before exhaustion,
                                // so a fault type containing both strings shows a mismatch
                                // message. The route keeps the otp_screen layout of onRetryClick,
                                // with message text in place of "success".
                                if (misMatch == true && otpResponse.isLastAttempt) {
                                    val rout = "otp_screen/" + isPhoneNumberSelected + "/" + "That's still not right.:Last chance to confirm it's you.::error./" + otpRegenerationAllowed + "/" + otpRequestCount + "/" + isFromCareMarkApp + "/" + userConsentNeeded
                                    showErrorOnOtp(rout)
                                } else if (misMatch == true && !otpResponse.isLastAttempt) {
                                    val rout =
                                        "otp_screen/" + isPhoneNumberSelected + "/" + "We don't recognize the code you entered:Check your entries and try again.::error./" + otpRegenerationAllowed + "/" + otpRequestCount + "/" + isFromCareMarkApp + "/" + userConsentNeeded
                                    showErrorOnOtp(rout)
                                } else if (maxValidationAttemptExhausted == true) {
                                    // Running out of attempts without a mismatch ends the flow,
                                    // returning whatever tokens the response holds with
                                    // RESULT_ERROR.
                                    val returnIntent = Intent()
                                    returnIntent.putExtra("EXTRA_MFA_TOKEN", otpResponse.mfaToken)
                                    returnIntent.putExtra(
                                        "EXTRA_MFA_ByPass_TOKEN", otpResponse.mfaBypassToken
                                    )
                                    setResult(MFAResultValue.RESULT_ERROR.value, returnIntent)
                                    finish()
                                } else {
                                    // Any other parsed error, including one with no fault, shows
                                    // the connection-error message on the code screen.
                                    val rout =
                                        "otp_screen/" + isPhoneNumberSelected + "/" + "Connection error:Please try again::error./" + otpRegenerationAllowed + "/" + otpRequestCount + "/" + isFromCareMarkApp + "/" + userConsentNeeded
                                    showErrorOnOtp(rout)
                                }
                            }
                        }

                        is DataState.Loading -> {
                            val isLoading = state is DataState.Loading
                        }
                    }
                }
        }

    }

    /**
     * Used both by verifyOtp and as a nav host callback, so screens can push an error route by the
     * same path.
     */
    private fun showErrorOnOtp(rout: String) {
        navController.navigate(rout)
    }

    /**
     * Returns true when any network whose type name is WIFI or MOBILE (case ignored) is connected.
     * Other network types do not count, and an empty array returns false.
     */
    fun haveNetworkConnection(): Boolean {
        var haveConnectedWifi = false
        var haveConnectedMobile = false
        val cm = this.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val netInfo: Array<NetworkInfo> = cm.allNetworkInfo
        for (ni in netInfo) {
            if (ni.typeName.equals("WIFI", ignoreCase = true)) if (ni.isConnected) haveConnectedWifi = true
            if (ni.typeName.equals("MOBILE", ignoreCase = true)) if (ni.isConnected) haveConnectedMobile = true
        }
        return haveConnectedWifi || haveConnectedMobile
    }

    /**
     * The Int parameter lets this be stored as the dialog confirm callback; it sets
     * RESULT_SESSION_TIME_OUT with no intent data and finishes.
     */
    private fun clearSession(offset: Int) {
        // Reads screenName, so the analytics describe the screen captured when the dialog
        // appeared.
        sendAdobeAnalyticsForSessionExpiredStartOverButtonClicked(screenName)
        setResult(MFAResultValue.RESULT_SESSION_TIME_OUT.value)
        finish()
    }

    /**
     * Hides the dialog by replacing the model with showDialog false, and keeps itself as the
     * callback.
     */
    private fun onConfirmButtonClick(offset: Int) {
        Toast.makeText(this, "Confirm Clicked", Toast.LENGTH_LONG).show()
        sendAdobeAnalyticsForSessionExpireSoonContinueClicked(screenName)
        dialogModel.value = DialogModel(
            showDialog = false,
            onConfirmButtonClick = ::onConfirmButtonClick
        )
    }

    /**
     * Called by the application for its two session states. Each branch writes a new model to the
     * state that setContent observes, which brings up SessionDialog.
     */
    override fun onSessionCompleted(
        expiryTime: String, sessionState: MFAComponentApplication.SessionState
    ) {
        when (sessionState) {
            // The title set here is the value SessionDialog compares to choose the will-expire
            // analytics, and the expiry time is formatted into the text.
            MFAComponentApplication.SessionState.INITIAL -> {
                dialogModel.value = DialogModel(
                    title = getString(R.string.dialog_initial_warn_title),
                    text = getString(R.string.dialog_initial_warn_text, expiryTime),
                    btnText = getString(R.string.dialog_continue_button),
                    showDialog = true,
                    onConfirmButtonClick = ::onConfirmButtonClick
                )
            }

            // The expiry dialog's confirm button runs clearSession, so confirming it ends the flow
            // with the session-timeout result.
            MFAComponentApplication.SessionState.EXPIRY -> {
                dialogModel.value = DialogModel(
                    title = getString(R.string.dialog_final_warn_title),
                    text = getString(R.string.dialog_final_warn_text),
                    btnText = getString(R.string.dialog_ok_button),
                    showDialog = true,
                    onConfirmButtonClick = ::clearSession
                )
            }
        }
    }

    /**
     * The site message joins code and text with " : ", so code X with message Y is sent as "X :
     * Y".
     */
    private fun sendAdobeAnalyticsForOnAuthenticationFailure(errorCode: String, errorMessage: String) {
        val contextData: HashMap<String, String> = HashMap()
        contextData[AdobeAttribteName.MFA_ACTION.attributeName] =
            AttributeValue.MFA_OTP_ERROR_ACTION.attributeValue
        contextData[AdobeAttribteName.MFA_INTERACTION_DETAILS.attributeName] =
            AttributeValue.MFA_OTP_ERROR_ACTION.attributeValue
        contextData[AdobeAttribteName.MFA_INTERACTIONS.attributeName] =
            AttributeValue.MFA_OTP_INTERACTIONS.attributeValue
        contextData[AdobeAttribteName.MFA_SITE_ERROR.attributeName] =
            AttributeValue.MFA_OTP_INTERACTIONS.attributeValue
        contextData[AdobeAttribteName.MFA_SITE_MESSAGE.attributeName] = "$errorCode : $errorMessage"
        CVSAdobeAnalytics.sendAction(AttributeValue.MFA_OTP_ERROR_ACTION.attributeValue, contextData)
        Log.i("Authentication Failure", "$contextData")
    }

    /**
     * The method value repeats the channel from generation: "sms" when phone was chosen, otherwise
     * "email".
     */
    private fun sendAdobeAnalyticsForOnAuthenticationSuccess(isPhoneSelected: Boolean) {
        val contextData: HashMap<String, String> = HashMap()
        contextData[AdobeAttribteName.MFA_ACTION.attributeName] =
            AttributeValue.MFA_OTP_AUTHENTICATION_ACTION.attributeValue
        contextData[AdobeAttribteName.MFA_AUTHENTICATION_SUCCESS.attributeName] =
            AttributeValue.MFA_OTP_INTERACTIONS.attributeValue
        contextData[AdobeAttribteName.MFA_INTERACTION_DETAILS.attributeName] =
            AttributeValue.MFA_OTP_AUTHENTICATION_ACTION.attributeValue
        if (isPhoneSelected) {
            contextData[AdobeAttribteName.MFA_RX_AUTHENTICATION_METHOD.attributeName] = "sms"
        } else {
            contextData[AdobeAttribteName.MFA_RX_AUTHENTICATION_METHOD.attributeName] = "email"
        }
        contextData[AdobeAttribteName.MFA_INTERACTIONS.attributeName] =
            AttributeValue.MFA_OTP_INTERACTIONS.attributeValue
        CVSAdobeAnalytics.sendAction(
            AttributeValue.MFA_OTP_AUTHENTICATION_ACTION.attributeValue, contextData
        )
        Log.i("Authentication Success", "$contextData")
    }

    /**
     * Screen keys are matched by substring in the order otp, main, consent; a screen that matches
     * none sends only the interactions key.
     */
    private fun sendAdobeAnalyticsForSessionExpireSoonContinueClicked(isFromScreen: String) {
        val contextData: HashMap<String, String> = HashMap()
        if (isFromScreen.contains("otp_screen")) {
            contextData[AdobeAttribteName.MFA_ACTION.attributeName] =
                AttributeValue.MFA_SESSION_WILL_EXPIRE_SOON_MODAL_OTP_ACTION.attributeValue
            contextData[AdobeAttribteName.MFA_INTERACTION_DETAILS.attributeName] =
                AttributeValue.MFA_SESSION_WILL_EXPIRE_SOON_MODAL_OTP_ACTION.attributeValue
        } else if (isFromScreen.contains("main_screen")) {
            contextData[AdobeAttribteName.MFA_ACTION.attributeName] =
                AttributeValue.MFA_SESSION_WILL_EXPIRE_SOON_MODAL_CONFIRM_ACTION.attributeValue
            contextData[AdobeAttribteName.MFA_INTERACTION_DETAILS.attributeName] =
                AttributeValue.MFA_SESSION_WILL_EXPIRE_SOON_MODAL_CONFIRM_ACTION.attributeValue
        } else if (isFromScreen.contains("consent_screen")) {
            contextData[AdobeAttribteName.MFA_ACTION.attributeName] =
                AttributeValue.MFA_SESSION_WILL_EXPIRE_SOON_MODAL_CONSENT_ACTION.attributeValue
            contextData[AdobeAttribteName.MFA_INTERACTION_DETAILS.attributeName] =
                AttributeValue.MFA_SESSION_WILL_EXPIRE_SOON_MODAL_CONSENT_ACTION.attributeValue
        }
        contextData[AdobeAttribteName.MFA_INTERACTIONS.attributeName] =
            AttributeValue.MFA_OTP_INTERACTIONS.attributeValue
        CVSAdobeAnalytics.sendAction(
            AttributeValue.MFA_SESSION_WILL_EXPIRE_SOON_MODAL_OTP_ACTION.attributeValue, contextData
        )
        Log.i("Session Will Expire Soon Continue Clicked", "$contextData")
    }

    /**
     * The parameters shadow the fields of the same name; SessionDialog passes the fields. The
     * caller flag picks the page values and whether the page type goes under the PAGE_CATEGORY key
     * or the PAGE_TYPE key.
     */
    private fun sendAdobeAnalyticsForSessionExpiredModal(
        isFromCareMarkApp: Boolean, isFromScreen: String
    ) {
        val contextData: HashMap<String, String> = HashMap()
        if (isFromCareMarkApp) {
            if (isFromScreen.contains("otp_screen")) {
                contextData[AdobeAttribteName.MFA_PAGE_LOAD.attributeName] =
                    AttributeValue.MFA_SESSION_EXPIRED_MODAL_OTP_PAGE_DETAILS.attributeValue
                contextData[AdobeAttribteName.MFA_PAGE.attributeName] =
                    AttributeValue.MFA_SESSION_EXPIRED_OTP_MODAL_PAGE_CAREMARK.attributeValue
            } else if (isFromScreen.contains("main_screen")) {
                contextData[AdobeAttribteName.MFA_PAGE_LOAD.attributeName] =
                    AttributeValue.MFA_SESSION_EXPIRED_MODAL_CONFIRM_PAGE_DETAILS.attributeValue
                contextData[AdobeAttribteName.MFA_PAGE.attributeName] =
                    AttributeValue.MFA_SESSION_EXPIRED_CONFIRM_MODAL_PAGE_CAREMARK.attributeValue
            } else if (isFromScreen.contains("consent_screen")) {
                contextData[AdobeAttribteName.MFA_PAGE_LOAD.attributeName] =
                    AttributeValue.MFA_SESSION_EXPIRED_MODAL_CONSENT_PAGE_DETAILS.attributeValue
                contextData[AdobeAttribteName.MFA_PAGE.attributeName] =
                    AttributeValue.MFA_SESSION_EXPIRED_CONSENT_MODAL_PAGE_CAREMARK.attributeValue
            }
            contextData[AdobeAttribteName.MFA_PAGE_CATEGORY.attributeName] =
                AttributeValue.MFA_OTP_PAGE_TYPE.attributeValue
        } else {
            if (isFromScreen.contains("otp_screen")) {
                contextData[AdobeAttribteName.MFA_PAGE_LOAD.attributeName] =
                    AttributeValue.MFA_SESSION_EXPIRED_MODAL_OTP_PAGE_DETAILS.attributeValue
                contextData[AdobeAttribteName.MFA_PAGE.attributeName] =
                    AttributeValue.MFA_SESSION_EXPIRED_OTP_MODAL_PAGE_SPECIALITY.attributeValue
            } else if (isFromScreen.contains("main_screen")) {
                contextData[AdobeAttribteName.MFA_PAGE_LOAD.attributeName] =
                    AttributeValue.MFA_SESSION_EXPIRED_MODAL_CONFIRM_PAGE_DETAILS.attributeValue
                contextData[AdobeAttribteName.MFA_PAGE.attributeName] =
                    AttributeValue.MFA_SESSION_EXPIRED_CONFIRM_MODAL_PAGE_SPECIALITY.attributeValue
            } else if (isFromScreen.contains("consent_screen")) {
                contextData[AdobeAttribteName.MFA_PAGE_LOAD.attributeName] =
                    AttributeValue.MFA_SESSION_EXPIRED_MODAL_CONSENT_PAGE_DETAILS.attributeValue
                contextData[AdobeAttribteName.MFA_PAGE.attributeName] =
                    AttributeValue.MFA_SESSION_EXPIRED_CONSENT_MODAL_PAGE_SPECIALITY.attributeValue
            }
            contextData[AdobeAttribteName.MFA_PAGE_TYPE.attributeName] =
                AttributeValue.MFA_OTP_PAGE_TYPE.attributeValue
        }
        // The encryption key is added in every case, after the screen-specific keys.
        contextData[AdobeAttribteName.MFA_ENCRYPTION.attributeName] =
            AttributeValue.MFA_ENCRYPTION_TRACK_STATE.attributeValue
        CVSAdobeAnalytics.sendState(
            AttributeValue.MFA_SESSION_EXPIRED_MODAL_OTP_PAGE_DETAILS.attributeValue, contextData
        )
        Log.i("Session Expired", "$contextData")
    }

    /**
     * Same screen matching as the continue-click helper, but with the expired-modal action values.
     */
    private fun sendAdobeAnalyticsForSessionExpiredStartOverButtonClicked(isFromScreen: String) {
        val contextData: HashMap<String, String> = HashMap()
        if (isFromScreen.contains("otp_screen")) {
            contextData[AdobeAttribteName.MFA_ACTION.attributeName] =
                AttributeValue.MFA_SESSION_EXPIRED_MODAL_OTP_ACTION.attributeValue
            contextData[AdobeAttribteName.MFA_INTERACTION_DETAILS.attributeName] =
                AttributeValue.MFA_SESSION_EXPIRED_MODAL_OTP_ACTION.attributeValue
        } else if (isFromScreen.contains("main_screen")) {
            contextData[AdobeAttribteName.MFA_ACTION.attributeName] =
                AttributeValue.MFA_SESSION_EXPIRED_MODAL_CONFIRM_ACTION.attributeValue
            contextData[AdobeAttribteName.MFA_INTERACTION_DETAILS.attributeName] =
                AttributeValue.MFA_SESSION_EXPIRED_MODAL_CONFIRM_ACTION.attributeValue
        } else if (isFromScreen.contains("consent_screen")) {
            contextData[AdobeAttribteName.MFA_ACTION.attributeName] =
                AttributeValue.MFA_SESSION_EXPIRED_MODAL_CONSENT_ACTION.attributeValue
            contextData[AdobeAttribteName.MFA_INTERACTION_DETAILS.attributeName] =
                AttributeValue.MFA_SESSION_EXPIRED_MODAL_CONSENT_ACTION.attributeValue
        }
        contextData[AdobeAttribteName.MFA_INTERACTIONS.attributeName] =
            AttributeValue.MFA_OTP_INTERACTIONS.attributeValue
        CVSAdobeAnalytics.sendAction(
            AttributeValue.MFA_SESSION_EXPIRED_MODAL_OTP_ACTION.attributeValue, contextData
        )
        Log.i("Session Will Expired Start Over Clicked", "$contextData")
    }

    /**
     * Mirrors the expired-modal helper with the will-expire values: the caller flag picks the page
     * values and the category key, and an unmatched screen still sends the page type and
     * encryption keys.
     */
    private fun sendAdobeAnalyticsForSessionWillExpireSoonModal(
        isFromCareMarkApp: Boolean, isFromScreen: String
    ) {
        val contextData: HashMap<String, String> = HashMap()
        if (isFromCareMarkApp) {
            if (isFromScreen.contains("otp_screen")) {
                contextData[AdobeAttribteName.MFA_PAGE_LOAD.attributeName] =
                    AttributeValue.MFA_SESSION_WILL_SOON_EXPIRE_MODAL_OTP_PAGE_DETAILS.attributeValue
                contextData[AdobeAttribteName.MFA_PAGE.attributeName] =
                    AttributeValue.MFA_SESSION_WILL_SOON_EXPIRE_OTP_MODAL_PAGE_CAREMARK.attributeValue
            } else if (isFromScreen.contains("main_screen")) {
                contextData[AdobeAttribteName.MFA_PAGE_LOAD.attributeName] =
                    AttributeValue.MFA_SESSION_WILL_SOON_EXPIRE_MODAL_CONFIRM_PAGE_DETAILS.attributeValue
                contextData[AdobeAttribteName.MFA_PAGE.attributeName] =
                    AttributeValue.MFA_SESSION_WILL_SOON_EXPIRE_CONFIRM_MODAL_PAGE_CAREMARK.attributeValue
            } else if (isFromScreen.contains("consent_screen")) {
                contextData[AdobeAttribteName.MFA_PAGE_LOAD.attributeName] =
                    AttributeValue.MFA_SESSION_WILL_SOON_EXPIRE_MODAL_CONSENT_PAGE_DETAILS.attributeValue
                contextData[AdobeAttribteName.MFA_PAGE.attributeName] =
                    AttributeValue.MFA_SESSION_WILL_SOON_EXPIRE_CONSENT_MODAL_PAGE_CAREMARK.attributeValue
            }
            contextData[AdobeAttribteName.MFA_PAGE_CATEGORY.attributeName] =
                AttributeValue.MFA_OTP_PAGE_TYPE.attributeValue
        } else {
            if (isFromScreen.contains("otp_screen")) {
                contextData[AdobeAttribteName.MFA_PAGE_LOAD.attributeName] =
                    AttributeValue.MFA_SESSION_WILL_SOON_EXPIRE_MODAL_OTP_PAGE_DETAILS.attributeValue
                contextData[AdobeAttribteName.MFA_PAGE.attributeName] =
                    AttributeValue.MFA_SESSION_WILL_SOON_EXPIRE_OTP_MODAL_PAGE_SPECIALITY.attributeValue
            } else if (isFromScreen.contains("main_screen")) {
                contextData[AdobeAttribteName.MFA_PAGE_LOAD.attributeName] =
                    AttributeValue.MFA_SESSION_WILL_SOON_EXPIRE_MODAL_CONFIRM_PAGE_DETAILS.attributeValue
                contextData[AdobeAttribteName.MFA_PAGE.attributeName] =
                    AttributeValue.MFA_SESSION_WILL_SOON_EXPIRE_CONFIRM_MODAL_PAGE_SPECIALITY.attributeValue
            } else if (isFromScreen.contains("consent_screen")) {
                contextData[AdobeAttribteName.MFA_PAGE_LOAD.attributeName] =
                    AttributeValue.MFA_SESSION_WILL_SOON_EXPIRE_MODAL_CONSENT_PAGE_DETAILS.attributeValue
                contextData[AdobeAttribteName.MFA_PAGE.attributeName] =
                    AttributeValue.MFA_SESSION_WILL_SOON_EXPIRE_CONSENT_MODAL_PAGE_SPECIALITY.attributeValue
            }
            contextData[AdobeAttribteName.MFA_PAGE_TYPE.attributeName] =
                AttributeValue.MFA_OTP_PAGE_TYPE.attributeValue
        }
        contextData[AdobeAttribteName.MFA_ENCRYPTION.attributeName] =
            AttributeValue.MFA_ENCRYPTION_TRACK_STATE.attributeValue
        CVSAdobeAnalytics.sendState(
            AttributeValue.MFA_SESSION_WILL_SOON_EXPIRE_MODAL_OTP_PAGE_DETAILS.attributeValue,
            contextData
        )
        Log.i("Session Will Expire Soon", "$contextData")
    }

}
