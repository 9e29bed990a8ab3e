/*
 * Runs a single screen for two flows, account unlock and forgot password, chosen by the
 * UNLOCK_ACCOUNT intent extra. The flow decides which fields show, which validation runs, how the
 * request is built and which trace and analytics names are used. On Continue, the form is checked
 * and posted with an encoded device fingerprint to the user-validation service. A statusCode of 0
 * launches the MFA component; its result token is posted for validation, and success opens
 * ResetPasswordActivity. Errors from both requests go through handleError, and the date-of-birth
 * field is reformatted on every edit, masked on focus loss and kept unmasked in dobRaw.
 */
package com.selvilor.specialtyrx.mvvm

import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.accessibility.AccessibilityManager
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.Group
import androidx.core.view.ViewCompat
import com.android.volley.NetworkError
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.obvitro.android.sdk.mfacomponent.component.MFAComponent
import com.obvitro.android.sdk.mfacomponent.model.MFAUser
import com.selvilor.specialtyrx.R
import com.selvilor.specialtyrx.SpecialtyRxApp
import com.selvilor.specialtyrx.api.models.response.ApiErrorResponseModel
import com.selvilor.specialtyrx.api.models.response.MFATokenValidationResponseModal
import com.selvilor.specialtyrx.api.models.response.UserValidationServiceResponseModel
import com.selvilor.specialtyrx.data.dao.AppDataStore
import com.selvilor.specialtyrx.ui.activities.BaseActivity
import com.selvilor.specialtyrx.ui.activities.loginmodule.helperUtils.JsonUtils
import com.selvilor.specialtyrx.ui.activities.loginmodule.models.BrowserFingerPrintModel
import com.selvilor.specialtyrx.ui.activities.loginmodule.models.ClientCharacteristics
import com.selvilor.specialtyrx.ui.activities.registration.NewRegistrationActivity
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputLayout
import com.google.gson.Gson
import analytics.AdobeAnalytics
import analytics.AnalyticsEvent
import analytics.AnalyticsKey
import analytics.AnalyticsPage
import analytics.PerformanceTracer
import app.network3.VolleyRequestManager
import app.request.TokenValidationRequest
import app.service.request.MfaTokenValidationRequest
import app.service.request.UnlockUserChallengeQuestionsJsonRequest
import app.support.ErrorCodeParser
import app.support.SignupConfig
import app.validation.DialogHelper
import app.validation.DialogModel2
import app.validation.FieldValidator
import accessibility.AccessibilityHelper
import java.nio.charset.StandardCharsets
import java.text.SimpleDateFormat
import java.util.Date

/**
 * Holds the form and flow state in mutable fields shared across callbacks. email and mfaToken are
 * written by one step and read by a later one, so the reset screen receives values captured
 * earlier in the flow, not the current field contents.
 */
class MFAUnlockResetFlowActivity : BaseActivity() {

    /**
     * These required views are assigned by bindViews through requireViewById. Reading any lateinit
     * property before that throws UninitializedPropertyAccessException, so bindViews must run
     * before setupListeners or any click handler.
     */
    lateinit var emailLayout: TextInputLayout
    lateinit var dobLayout: TextInputLayout
    lateinit var firstNameLayout: TextInputLayout
    lateinit var lastNameLayout: TextInputLayout
    lateinit var btnContinue: MaterialButton
    lateinit var btnCancel: MaterialButton
    /**
     * These views are bound with findViewById, so they are nullable. setupListeners still
     * dereferences createAccountText with !!, so the layout must contain that view.
     */
    var createAccountText: TextView? = null
    var toolbar: Toolbar? = null
    var forgotPasswordHeading: TextView? = null
    /**
     * True while the date-of-birth field shows asterisks. Readers then take the real value from
     * dobRaw instead of the field text.
     */
    var dobMasked: Boolean = false
    /**
     * Set just before token validation and used only as the name of the performance trace started
     * for that request.
     */
    var validationUrl: String = ""
    /**
     * Assigned in onCreate before the first analytics call, because every tracking method reads
     * login and guest state from it.
     */
    lateinit var dao: AppDataStore
    /**
     * Supplies xmlAdapter to both request types. The requests themselves are queued on
     * SpecialtyRxApp's queue, not on this object.
     */
    lateinit var requestQueue: VolleyRequestManager
    /**
     * Captured from the field in onContinueClick and later passed to the reset screen. It reflects
     * the value at the last Continue press, not the current field text.
     */
    var email = ""
    /**
     * Set from the MFA activity result and read again in onTokenReceived when the reset screen is
     * opened.
     */
    var mfaToken: String? = null
    /**
     * Selects the suffix in getScreenSuffix. At its starting value of 0 the suffix is " Screen 1".
     */
    var screenIndex = 0
    /**
     * Set by dispatchKeyEvent on a delete key press and consumed by formatDateInput. The next date
     * change passes through unformatted and the flag is then cleared, so a deleted slash or digit
     * is not refilled at once.
     */
    var dobKeyDeleted: Boolean = false
    /**
     * Last text that formatDateInput wrote into the field. It is compared against each new
     * sequence to stop re-entry. It also supplies the fallback text when input exceeds ten
     * characters or the day or year part grows too long.
     */
    var dobText: String = ""

    /**
     * Built on first use, which is the first focus change, after the activity can return system
     * services. The focus listeners skip inline validation and masking while it reports
     * accessibility as enabled.
     */
    private val accessibilityHelper: AccessibilityHelper by lazy {
        val am =
            getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager
        AccessibilityHelper(am)
    }

    /**
     * Success callback for the user-validation post. It forwards the parsed model to
     * onUserValidated.
     */
    var userValidatedListener: Response.Listener<UserValidationServiceResponseModel> =
        Response.Listener { modal -> onUserValidated(modal) }

    /**
     * Registered in a field initializer, so registration happens during construction, before the
     * activity reaches STARTED, as the Activity Result API requires. onUserValidated hands this
     * launcher to the MFA component, and the component's result comes back through
     * onMfaActivityResult.
     */
    val mfaResultLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        onMfaActivityResult(result)
    }


    /**
     * Returns the last valid day for a month string; formatDateInput uses it to reject days past
     * the end of the month. February always gives 29, since no year is known while typing. "02"
     * gives 29, "09" gives 30, and "12" and an out-of-range "13" both give 31. A non-numeric or
     * empty string throws NumberFormatException, which is logged, leaving 31. The argument must
     * not be null.
     */
    private fun daysInMonth(month: String?): Int {
        var lengths = 31
        try {
            when (month!!.toInt()) {

                2 -> lengths = 29
                4, 6, 9, 11 -> lengths = 30
                else -> {
                    lengths = 31
                }
            }
        } catch (ex: NumberFormatException) {
            Log.e(TAG, "Exception in parsing month ${ex.message}")
        }
        return lengths
    }

    /**
     * Success callback for token validation, wired into TokenValidationRequest by validateToken.
     */
    var mfaTokenListener: Response.Listener<MFATokenValidationResponseModal> =
        Response.Listener { modal -> onTokenReceived(modal) }

    /**
     * Error callback for token validation. It hides progress and hands the error to handleError
     * without annotating a trace.
     */
    var mfaTokenErrorListener = Response.ErrorListener { error -> onTokenError(error) }
    /**
     * Error callback for the user-validation post. onUserValidationError closes the request's
     * trace before the general error handling runs.
     */
    var userValidationErrorListener =
        Response.ErrorListener { error -> onUserValidationError(error) }

    /**
     * Unmasked date of birth, saved when the field is masked on focus loss and written back on
     * focus gain. While dobMasked is true, onContinueClick and validateField read this value
     * instead of the asterisks.
     */
    var dobRaw: String = ""


    companion object {
        /**
         * Log tag for every Log call in this activity.
         */
        val TAG = MFAUnlockResetFlowActivity::class.java.canonicalName
    }

    /**
     * True for the unlock flow, false for forgot password. It is read once from the intent in
     * onCreate. It selects field visibility, validation, request shape, trace names, analytics
     * events and the FLOWTYPE extra sent to the reset screen.
     */
    var unlockAccount = true
    /**
     * Preference key read in onContinueClick to fetch the stored MFA bypass token for the
     * fingerprint payload.
     */
    private val BYPASS_TOKEN_KEY = "mfaBypassToken"

    /**
     * The order of these steps matters. requestQueue and dao are set before the first tracking
     * call reads dao. unlockAccount is read before bindViews branches on it. bindViews runs before
     * setupListeners touches the lateinit layouts.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_unlock_reset_flow_mfa)
        toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        toolbar?.setNavigationOnClickListener {
            finish()
        }
        val intent = intent
        requestQueue = VolleyRequestManager.getInstance(this)
        dao = AppDataStore.instance
        // A missing extra defaults to true, so the screen opens in unlock mode unless the caller
        // passes false.
        unlockAccount = intent.getBooleanExtra("UNLOCK_ACCOUNT", true)
        // This page view is sent in both flows. The flow-specific page view below is sent in
        // addition, so the unlock flow records two page-state events on creation.
        trackUnlockPageView()
        bindViews()
        setupListeners()
        if (unlockAccount) {
            trackUnlockFlowPageView()
        } else {
            trackForgotPageView()
        }
    }


    /**
     * Starts the page-load trace on every resume. onContinueClick or onCancelClick stops it under
     * the same literal name, so the names in those places must stay in step with these.
     */
    override fun onResume() {
        super.onResume()
        if (unlockAccount)
            PerformanceTracer.instance.startTrace("android_spec_mfa_unlock_pageload")
        else
            PerformanceTracer.instance.startTrace("android_spec_mfa_forgotpwd_pageload")

    }


    /**
     * Attaches focus validation, error clearing and date formatting to the four inputs, and click
     * handlers to the buttons. Every editText is dereferenced with !!, so each TextInputLayout in
     * the layout must wrap an EditText.
     */
    private fun setupListeners() {
        emailLayout.editText!!.let { edit ->
            edit.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->

                if (!hasFocus && !accessibilityHelper.isAccessibilityEnabled()) {
                    // Inline validation on focus loss is skipped while accessibility is enabled.
                    // The full check in onContinueClick still runs before any request is sent.
                    validateField(emailLayout)
                }
            }
        }

        dobLayout.editText!!.let { edit ->
            edit.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->

                if (!hasFocus && !accessibilityHelper.isAccessibilityEnabled()) {
                    // On focus loss the field is validated first, then masked. dobMasked and
                    // dobRaw are set before setText because setText re-enters the text watcher,
                    // which must then work on dobRaw rather than the asterisks. After normal
                    // typing dobRaw equals dobText, so formatDateInput returns early and the
                    // asterisks stay. For example, "12/04/1999" is kept in dobRaw and shown as
                    // "**********".
                    validateField(dobLayout)
                    dobMasked = true
                    dobRaw = dobLayout.editText!!.text.toString()
                    dobLayout.editText!!.setText(maskText(dobLayout.editText!!.text.toString()))
                } else {
                    // This branch runs on focus gain, and also on focus loss while accessibility
                    // is enabled, so with accessibility on the field is never masked. The raw text
                    // is restored while dobMasked is still true, so the re-entered watcher again
                    // takes dobRaw and returns early; only then is the flag cleared. Before any
                    // masking dobRaw is empty, so the field is set to empty text.
                    dobLayout.editText!!.setText(dobRaw)
                    dobMasked = false

                }
            }
        }

        lastNameLayout.editText!!.let { edit ->
            edit.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->

                if (!hasFocus && !accessibilityHelper.isAccessibilityEnabled()) {
                    validateField(lastNameLayout)
                }
            }
        }
        firstNameLayout.editText!!.let { edit ->
            edit.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->

                if (!hasFocus&& !accessibilityHelper.isAccessibilityEnabled()) {
                    validateField(firstNameLayout)
                }
            }
        }
        // Each text watcher clears its field's inline error on any edit, so an error shown on
        // focus loss disappears as soon as the user types.
        emailLayout.editText!!.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                emailLayout.clearLayoutError()
            }

            override fun afterTextChanged(s: Editable?) {

            }
        })
        firstNameLayout.editText!!.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                firstNameLayout.clearLayoutError()
            }

            override fun afterTextChanged(s: Editable?) {

            }
        })
        lastNameLayout.editText!!.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                lastNameLayout.clearLayoutError()
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })
        dobLayout.editText!!.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // While masked with a non-blank saved value, formatting works on dobRaw, so the
                // asterisks written during masking are never parsed as a date. Otherwise the new
                // field text is formatted. start, before and count are passed on for cursor
                // placement.
                if (dobMasked && !TextUtils.isEmpty(dobRaw.trim()))
                    formatDateInput(dobRaw, start, before, count)
                else
                    formatDateInput(s!!, start, before, count)
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })
        btnContinue.setOnClickListener { onContinueClick(it) }
        btnCancel.setOnClickListener { onCancelClick(it) }
        createAccountText?.setOnClickListener {
            onCreateAccountClick(it)
        }

        // The underlined create-account text gets a custom accessibility delegate. The !! here
        // requires the view to exist in the layout.
        ViewCompat.setAccessibilityDelegate(createAccountText!!,AccessibilityButtonDelegate())

    }

    /**
     * Replaces every character with "*" and keeps the length. "12/04/1999" becomes "**********",
     * and an empty string stays empty.
     */
    private fun maskText(text: String): String {
        if (text.length == 0)
            return ""
        else
            return text.replaceRange(0, text.length, "*".repeat(text.length))
    }


    /**
     * requireViewById throws if an id is missing, so the six required views must exist in the
     * layout. The create-account text and heading use findViewById and may be absent.
     * unlockAccount must already be read, because it decides the group's visibility and which
     * title the toolbar and heading show.
     */
    private fun bindViews() {
        emailLayout = requireViewById(R.id.il_email)
        dobLayout = requireViewById(R.id.il_dob)
        firstNameLayout = requireViewById(R.id.il_patient_first_name)
        lastNameLayout = requireViewById(R.id.il_patient_last_name)
        btnContinue = requireViewById(R.id.btn_continue)
        btnCancel = requireViewById(R.id.btn_cancel)
        createAccountText = findViewById(R.id.txt_create_account)
        createAccountText?.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG)
        forgotPasswordHeading = findViewById(R.id.txt_forgot_password_head)
        // The group is shown only in the unlock flow. In the forgot flow it is GONE, so its views
        // take no space.
        val group = requireViewById<Group>(R.id.groupUnlockAccount)
        if (unlockAccount) {
            group.visibility = View.VISIBLE
            toolbar?.title = getString(R.string.unlock_title)
            toolbar?.contentDescription = getString(R.string.unlock_title)
            forgotPasswordHeading?.text = getString(R.string.unlock_title)
            forgotPasswordHeading?.contentDescription = getString(R.string.unlock_title)
        } else {
            group.visibility = View.GONE
            toolbar?.title = getString(R.string.label_forgot_password_head)
            forgotPasswordHeading?.text = getString(R.string.label_forgot_password_head)
            forgotPasswordHeading?.contentDescription =
                getString(R.string.label_forgot_password_head)
            toolbar?.contentDescription = getString(R.string.label_forgot_password_head)
        }
    }


    /**
     * Collects the form, stops the page-load trace, validates, then builds and posts the
     * user-validation request. A failed validation returns before showProgress, so no progress
     * indicator is left showing. email is stored in the field so the reset screen can receive it
     * later.
     */
    private fun onContinueClick(it: View) {

        email = emailLayout.editText?.text.toString()
        var dob = ""
        // When masked, the field holds only asterisks, so the date comes from dobRaw.
        if (dobMasked) {
            dob = dobRaw
        } else {
            dob = dobLayout.editText?.text.toString()
        }
        val firstName = firstNameLayout.editText?.text.toString()
        val lastName = lastNameLayout.editText?.text.toString()
        val requestModel: UnlockUserChallengeQuestionsJsonRequest
        if (unlockAccount) {
            // The page-load trace is stopped before validation, so it ends even when the form is
            // rejected.
            PerformanceTracer.instance.stopTrace("android_spec_mfa_unlock_pageload")

            if (!validateUnlockAccount(email, dob, firstName, lastName)) {
                return
            }
        } else {
            PerformanceTracer.instance.stopTrace("android_spec_mfa_forgotpwd_pageload")

            if (!validateForgotPassword(email, dob)) {
                return
            }
        }
        // Progress is shown only after validation passes. Every response path hides it again:
        // success before MFA starts, a non-zero status through showTechnicalError, and errors
        // before handleError.
        showProgress(true)
        // Converts the MM/DD/YYYY text to yyyy-MM-dd through java.util.Date's string parser; for
        // example, "12/04/1999" becomes "1999-12-04". If parsing throws, the exception is
        // swallowed and dobFinal keeps its initial empty value, which is then sent as is.
        var dobFinal =""
        try {
             dobFinal =  SimpleDateFormat("yyyy-MM-dd").format(Date(dob))
        }catch (ex:Exception){

        }
        // A stored width of 0.0 is sent as an empty string rather than "0.0". The height below
        // follows the same rule.
        val screenWidth: String = when {
            dao.screenWidth == 0.0 -> ""
            else -> dao.screenWidth.toString()
        }

        var screenHeight : String =""

        if( dao.screenHeight != 0.0)
        {
            screenHeight =dao.screenHeight.toString()
        }

        var gson: Gson = Gson()

        // Looked up by BYPASS_TOKEN_KEY on each Continue press, so the value stored at that moment
        // is used.
        var bypassToken =dao.getPreference(BYPASS_TOKEN_KEY)

        val deviceId = AppDataStore.getDeviceId(this)
        val clientCharecteristics = ClientCharacteristics(deviceId, screenWidth = screenWidth, screenHeight = screenHeight)
        // An empty bypass token is sent if no bypass token preference has been stored.
        val fingerPrintModel = BrowserFingerPrintModel(clientCharecteristics,bypassToken ?: "")
        // The fingerprint model is serialized with Gson, then encoded by JsonUtils. The encoded
        // string is what both request shapes carry.
        val bodyParams =  gson.toJson(fingerPrintModel)

        val encodedFingerPrint = JsonUtils.getJsonEncodeString(bodyParams)

        // The trace name is the validation service path plus a flow suffix. onUserValidated and
        // onUserValidationError look up and stop the trace through this same traceName field, so
        // it must be set before the request is queued.
        if (unlockAccount) {
            traceName = "${getString(R.string.user_validation_service_url)}_UnlockFlow"
            trackUnlockContinueClick()
            PerformanceTracer.instance.startTrace(traceName)
            // The unlock request carries first name, last name, email, the converted date and the
            // fingerprint. The forgot-password request below uses the three-argument form without
            // names.
            requestModel = UnlockUserChallengeQuestionsJsonRequest(
                firstName,
                lastName,
                email,
                dobFinal,
                encodedFingerPrint
            )

        } else {
            traceName = "${getString(R.string.user_validation_service_url)}_ForgotPwd"

             trackForgotContinueClick()
            PerformanceTracer.instance.startTrace(traceName)
            requestModel =
                UnlockUserChallengeQuestionsJsonRequest(email, dobFinal, encodedFingerPrint)


        }


        submitUserValidation(requestModel)

    }



    /**
     * Stops the flow's page-load trace and records the cancel before leaving through
     * onBackPressed.
     */
    private fun onCancelClick(it: View) {

        if (unlockAccount){
            PerformanceTracer.instance.stopTrace("android_spec_mfa_unlock_pageload")
            trackUnlockCancelClick()

        }else{
            PerformanceTracer.instance.stopTrace("android_spec_mfa_forgotpwd_pageload")
            trackForgotCancelClick()

        }

        onBackPressed()

    }

    /**
     * Opens the native registration screen when SignupConfig enables it. Otherwise it opens the
     * web registration page through an ACTION_VIEW intent. This activity stays on the back stack
     * in both cases.
     */
    private fun onCreateAccountClick(it: View) {
        trackCreateAccountClick()
        if (SignupConfig.isNativeSignupEnabled(this)) {
            startActivity(
                Intent(
                    this,
                    NewRegistrationActivity::class.java
                )
            )
        } else {
            val url =
                "https://www.pharmacy-portal.example/registration/#/registration-v1"
            val i = Intent(Intent.ACTION_VIEW)
            i.data = Uri.parse(url)
            startActivity(i)
        }
    }


    /**
     * Adds the parsed status code and the raw error message to the trace, but only when a trace
     * exists under traceName, and then stops it. Progress is then hidden and the error goes to
     * handleError, which picks the dialog. A null error skips the attributes, and handleError
     * shows nothing for it.
     */
    private fun onUserValidationError(it: VolleyError?) {
        PerformanceTracer.instance.getTrace(traceName)?.let { trace ->
            it?.let {
                // ErrorCodeParser works on the message text. When it returns null, no ResponseCode
                // attribute is added, but messageStatus still is.
                val errorMessage = ErrorCodeParser.parse(it.message)

                errorMessage?.let {
                    trace.putAttribute("ResponseCode", "${errorMessage.statusCode}")
                }
                it.message?.let { msg ->
                    trace.putAttribute("messageStatus", msg)

                }
            }
            PerformanceTracer.instance.stopTrace(traceName)
        }
        showProgress(false)
        handleError(it)

    }

    /**
     * On success, closes the validation trace with ResponseCode "0000", hides progress and
     * launches the MFA component. The component receives the session key and communication details
     * taken from the response.
     */
    private fun onUserValidated(userValidationResponse: UserValidationServiceResponseModel) {
        try {
            // Only statusCode 0 continues to MFA. Any other code, and any exception in this block,
            // hides the progress indicator and shows an error alert.
            if (userValidationResponse.statusCode == 0) {
                Log.d(TAG, "Response : ${userValidationResponse.statusCode}")

                PerformanceTracer.instance.getTrace(traceName)?.let { trace ->
                    trace.putAttribute("ResponseCode", "0000")
                    trace.putAttribute("messageStatus", userValidationResponse.statusDesc)
                    PerformanceTracer.instance.stopTrace(traceName)
                }



                showProgress(false)
                // The MFA base URL is the services URL resource directly followed by the component
                // path resource, with nothing in between.
                val mfaBaseUrl = getString(R.string.apigee_services_url) + "" + getString(R.string.mfa_component_base_url)

                // Built from response fields plus resource values for the consumer key and
                // environment name. firstName, the OTP session key and the communication details
                // all come from the same validation response.
                val user = MFAUser(
                    userValidationResponse.firstName,
                    6,
                    userValidationResponse.mfaOTPSessionKey, mfaBaseUrl,
                    SpecialtyRxApp.instance.getString(R.string.mfa_consumer_key),
                    userValidationResponse.communiationDetails, resources.getString(R.string.env_name)
                )
                // The launcher is attached before showMFAComponent, so that the component's result
                // is delivered through mfaResultLauncher to onMfaActivityResult.
                val component = MFAComponent.initialize()
                component.addMFAResultLauncher(mfaResultLauncher)

                component.showMFAComponent(this, user, false, false)

            } else {
                showTechnicalError()
            }
        } catch (ex: Exception) {
            Log.e(TAG, "Exception in user validation", ex)
            showTechnicalError()
        }

    }

    /**
     * Handles the MFA component's result. A null result or missing data intent does nothing,
     * leaving the form as it was. A bypass token, when present, is saved through dao before token
     * validation. Validation starts only when EXTRA_MFA_TOKEN is present, with progress shown and
     * a trace named by validationUrl.
     */
    private fun onMfaActivityResult(it: ActivityResult?) {
        val data = it?.data
        data?.let {
            // The token is kept in the field, so onTokenReceived can pass it to the reset screen.
            mfaToken = data.getStringExtra("EXTRA_MFA_TOKEN")

            val byPassToken = data.getStringExtra("EXTRA_MFA_ByPass_TOKEN")
            byPassToken?.let {
                dao.setMfaBypassToken(byPassToken)
            }
            mfaToken?.let { token ->
                showProgress(true)
                // The trace name is a fixed path string held in validationUrl, separate from
                // traceName, so the user-validation trace name is left untouched.
                validationUrl = "apims/user/security/specialty/recover/account/v2/user-validation"
                PerformanceTracer.instance.startTrace(validationUrl)
                validateToken(token)
            }
        }
    }


    /**
     * Posts the token, wrapped in MfaTokenValidationRequest, through the app-wide queue. The
     * response lands in onTokenReceived or onTokenError through the listener fields.
     */
    private fun validateToken(token: String) {
        val request = TokenValidationRequest(
            requestQueue.xmlAdapter,
            Request.Method.POST,
            MfaTokenValidationRequest(token),
            MFATokenValidationResponseModal::class.java,
            mfaTokenListener,
            mfaTokenErrorListener
        )
        SpecialtyRxApp.instance.addToRequestQueue(request)
    }

    /**
     * Receives the parsed token-validation response from mfaTokenListener. The response's
     * clientStateKey is only used on the success path.
     */
    private fun onTokenReceived(mfaTokenValidationResponse: MFATokenValidationResponseModal) {
        // Only statusCode 0 opens the reset screen. Other codes hide the progress indicator and
        // show an error alert.
        if (mfaTokenValidationResponse.statusCode == 0) {
            Log.d(TAG, "Response : ${mfaTokenValidationResponse.statusCode}")
            showProgress(false)
            // Passes the token stored in mfaToken, the email captured on Continue and the
            // clientStateKey from this response.
            openResetPassword(mfaToken, email, mfaTokenValidationResponse.clientStateKey)
        } else {
            showTechnicalError()
        }
    }

    /**
     * Shared failure path for a non-zero statusCode and for exceptions while starting MFA. It
     * hides progress first, so the indicator does not stay behind the alert.
     */
    private fun showTechnicalError() {
        showProgress(false)
        DialogHelper.showAlert(
            this,
            getString(R.string.technical_error_dialog_message),
            getString(R.string.technical_error_dialog_title),
            getString(R.string.close)
        )
    }

    /**
     * Unlike the user-validation error path, no trace is annotated here. Progress is hidden and
     * handleError picks the dialog.
     */
    private fun onTokenError(it: VolleyError?) {
        showProgress(false)
        handleError(it)
    }

    /**
     * Starts ResetPasswordActivity with the token, the client state key, the flow flag as FLOWTYPE
     * and the email. This activity is not finished, so it remains beneath the reset screen.
     */
    private fun openResetPassword(token: String?, email: String?, clientStateKey: String) {

        val newPasswordIntent = Intent(this, ResetPasswordActivity::class.java)
        newPasswordIntent.putExtra("EXTRA_MFA_TOKEN", token)
        newPasswordIntent.putExtra("clientStateKey", clientStateKey)
        newPasswordIntent.putExtra("FLOWTYPE", unlockAccount)
        newPasswordIntent.putExtra("EMAIL", email)
        startActivity(newPasswordIntent)

    }

    /**
     * Wraps the request model in MfaUnlockPostRequest with the full service URL and the flow flag,
     * and queues it on SpecialtyRxApp's queue. Results come back through userValidatedListener or
     * userValidationErrorListener.
     */
    private fun submitUserValidation(requestModel: UnlockUserChallengeQuestionsJsonRequest) {

        val jsonRequest = MfaUnlockPostRequest(
            requestModel,
            requestQueue.xmlAdapter,
            "${getString(R.string.apigee_services_url)}${getString(R.string.user_validation_service_url)}",
            UserValidationServiceResponseModel::class.java,
            userValidatedListener,
            userValidationErrorListener,
            unlockAccount
        )
        SpecialtyRxApp.instance.addToRequestQueue(jsonRequest)
    }

    /**
     * Runs the FieldValidator check that matches the given layout, then shows or clears its inline
     * error. Matching compares the argument against the four layout fields. A layout that matches
     * none of them leaves dialogModel null, so its error is simply cleared.
     */
    private fun validateField(textInputLayout: TextInputLayout) {
        var dialogModel: DialogModel2? = null

        when (textInputLayout) {
            firstNameLayout -> {
                dialogModel = FieldValidator.validatePatientFirstName(
                    this,
                    textInputLayout.editText!!.text.toString()
                )

            }
            lastNameLayout -> {
                dialogModel = FieldValidator.validatePatientLastName(
                    this,
                    textInputLayout.editText!!.text.toString()
                )
            }
            // For the date, the raw value is validated when the field is masked, since the field
            // then holds only asterisks.
            dobLayout -> {
                var dob = ""
                if (dobMasked)
                    dob = dobRaw
                else
                    dob = textInputLayout.editText!!.text.toString()
                dialogModel = FieldValidator.validateDob(this, dob)

            }

            emailLayout -> {
                dialogModel = FieldValidator.validateEmail(
                    this,
                    textInputLayout.editText!!.text.toString()
                )
            }


        }
        // A model whose enabled flag is false counts as invalid, and its title becomes the error
        // text. A null or enabled model clears the error.
        if (dialogModel != null && !dialogModel.enabled) {
            textInputLayout.showFieldError(dialogModel.title)

        } else {
            textInputLayout.clearLayoutError()

        }

    }

    /**
     * Marks the email and date fields inline, then runs the combined email-and-date check. If that
     * check fails, an alert built from the model's positiveText, message and negativeText, in that
     * order, is shown. The returned flag decides whether onContinueClick proceeds.
     */
    private fun validateForgotPassword(email: String, dob: String): Boolean {
        validateField(emailLayout)
        validateField(dobLayout)

        val model = FieldValidator.validateEmailAndDob(this, email, dob)
        if (!model.enabled)
            DialogHelper.showAlert(
                this,
                model.positiveText,
                model.message,
                model.negativeText
            )
        return model.enabled
    }


    /**
     * Unlock counterpart of validateForgotPassword. It marks all four fields inline, then runs the
     * combined registration check on the same four values. An alert appears only when the combined
     * check fails, even if the inline checks flagged errors.
     */
    private fun validateUnlockAccount(
        email: String,
        dob: String,
        patientFirstName: String,
        patientLastName: String
    ): Boolean {


        validateField(emailLayout)
        validateField(dobLayout)
        validateField(firstNameLayout)
        validateField(lastNameLayout)

        val model = FieldValidator.validateRegistration(
            this, email, dob,
            patientFirstName, patientLastName
        )
        if (!model.enabled)
            DialogHelper.showAlert(
                this,
                model.positiveText,
                model.message,
                model.negativeText
            )
        return model.enabled
    }

    /**
     * Sets the error text and turns error display on. clearLayoutError below undoes both.
     */
    fun TextInputLayout.showFieldError(message: String?) {
        this@showFieldError.error = message
        this@showFieldError.isErrorEnabled = true

    }

    /**
     * Called from each text watcher on every edit and from validateField when a field passes.
     */
    fun TextInputLayout.clearLayoutError() {
        this@clearLayoutError.error = ""
        this@clearLayoutError.isErrorEnabled = false

    }

    // Keeps the date of birth field in MM/DD/YYYY form while typing and places the cursor.
    private fun formatDateInput(sequence: CharSequence, start: Int, before: Int, count: Int) {
        // Rewrites sequence into a new text and chooses a cursor position. char selects between
        // two cursor rules, and a non-zero cursor overrides their default. The result is stored in
        // dobText before setText writes it to the field.
        var sequence = sequence
        var char: Boolean = true
        var cursor = 0
        // After a delete key press, the next change passes through unformatted and the flag is
        // cleared in the else branch at the bottom.
        if (!dobKeyDeleted) {
            // setText below re-enters the text watcher with the text just stored in dobText, and
            // this check ends that second call. It also ignores masking and unmasking writes whose
            // text equals the last formatted value.
            if (sequence.toString().equals(dobText))
                return
            else {
                // An empty field is left as it is and nothing is written back. dobText keeps its
                // previous value.
                if (sequence.length > 0) {
                    // More than ten characters, one past MM/DD/YYYY, reverts to the last formatted
                    // text. For example, typing a fifth year digit into "12/04/1999" gives 11
                    // characters, and the field returns to "12/04/1999".
                    if (sequence.length > 10) {
                        sequence = dobText
                        char = false
                    } else {
                        // True when the text ends with "/". It is used to pad a single-digit month
                        // or day with a leading zero.
                        var backPress =
                            sequence[sequence.length - 1].toString().equals("/", true)

                        // Splits the text into month, day and year parts. Kotlin's split keeps
                        // trailing empty parts, so "12/" yields ["12", ""].
                        var dateList = sequence.toString().split("/").toTypedArray()
                        var first = ""

                        if (dateList.size > 0) {
                            first = dateList[0]
                            // A non-digit in the month part drops the last character of the whole
                            // text. For example, "1a" becomes "1".
                            if (!TextUtils.isDigitsOnly(first)) {
                                sequence =
                                    sequence.subSequence(0, (sequence.length) - 1).toString()
                                char = false
                            } else {
                                // A slash after a single month digit pads that digit. "1/" is
                                // formatted to "01//" and the trailing character is cut, leaving
                                // "01/". "0/" is not padded and becomes "0".
                                if (backPress && first.length == 1) {
                                    if (first.toInt() != 0) {
                                        sequence = String.format("0%s/", sequence)
                                    }
                                    sequence = sequence.subSequence(0, (sequence.length) - 1)
                                        .toString()
                                    char = true
                                }
                                else if(first.length == 1 && first.toInt() > 1){
                                    // A first digit from 2 to 9 cannot start a two-digit month, so
                                    // it is padded at once. "3" becomes "03/", and the cursor
                                    // moves three places to land after the slash.
                                    sequence = if (dateList.size > 2) {
                                        String.format("0%s/%s/%s", first, dateList[1], dateList[2])
                                    } else if (dateList.size > 1) {
                                        String.format("0%s/%s/", first, dateList[1])
                                    } else {
                                        String.format("0%s/", sequence)
                                    }
                                    cursor = start + 3
                                    char = true
                                }
                                else if (first.length <= 2) {
                                    // A month over 12 loses its last digit; typing "3" after "1"
                                    // leaves "1". The default cursor then lands at 2, past the
                                    // one-character text, so setSelection throws and the catch
                                    // puts the cursor at the end.
                                    if (first.toInt() > 12) {
                                        if (!backPress) {
                                            if (dateList.size > 2) {
                                                sequence = String.format(
                                                    "%s/%s/%s",
                                                    first.subSequence(0, first.length - 1),
                                                    dateList[1],
                                                    dateList[2]
                                                )
                                                cursor = start
                                                char = false
                                            } else {
                                                sequence = sequence.subSequence(
                                                    0,
                                                    (sequence.length) - 1
                                                ).toString()
                                                char = false
                                                cursor = 0
                                            }
                                        } else {
                                            char = false
                                            cursor = 0
                                        }

                                    } else {
                                        // A month of "00" is cut back to "0". Any day and year
                                        // parts that are non-empty are kept, so month zero is
                                        // never completed.
                                        if (first.length == 2 && first.toInt() == 0) {
                                            sequence = if (dateList.size > 2
                                                && !TextUtils.isEmpty(dateList[1])
                                                && !TextUtils.isEmpty(
                                                    dateList[2])
                                            ) {
                                                String.format(
                                                    "%s/%s/%s", first.subSequence(0, 1),
                                                    dateList[1], dateList[2]
                                                )
                                            } else if (dateList.size > 1 && !TextUtils.isEmpty(
                                                    dateList[1]
                                                )
                                            ) {
                                                String.format(
                                                    "%s/%s",
                                                    first.subSequence(0, 1),
                                                    dateList[1]
                                                )
                                            } else {
                                                sequence.subSequence(
                                                    0,
                                                    sequence.length - 1
                                                ).toString()
                                            }

                                        }

                                        // A valid month of one or two digits leaves the text
                                        // unchanged here. The cursor then follows the default rule
                                        // of one past start.
                                        char = false
                                        cursor = 0
                                    }

                                } else { // first part longer than 2 digits
                                    // A month part of three or more digits arises when a slash has
                                    // been removed or a digit is inserted before it. With all
                                    // three parts present and a day of two or more digits, the
                                    // extra month digit is cut. Otherwise, the last month digit is
                                    // joined to a single-digit day.
                                    if (dateList.size > 2) {
                                        if (dateList[1].length > 1) {
                                            sequence =
                                                String.format(
                                                    "%s/%s/%s",
                                                    first.subSequence(0, first.length - 1),
                                                    dateList[1],
                                                    dateList[2]
                                                )
                                        } else {
                                            // The joined value is checked against the month.
                                            // "122/4/1999" gives 24, which fits month 12's 31
                                            // days, so the text becomes "12/24/1999". When the
                                            // joined day is too large, the moved digit is dropped
                                            // and the day is zero-padded instead.
                                            val secondDigitDay =
                                                first.get(first.length - 1).toString()
                                            val monthDigit =
                                                (secondDigitDay + (dateList[1])).toInt()

                                            val days = daysInMonth(
                                                first.substring(
                                                    0,
                                                    first.length - 1
                                                )
                                            ) // days count in month
                                            if (monthDigit > days) {
                                                sequence =
                                                    String.format(
                                                        "%s/0%s/%s",
                                                        first.subSequence(0, first.length - 1),
                                                        dateList[1],
                                                        dateList[2]
                                                    )
                                                cursor = 0
                                            } else {
                                                sequence =
                                                    String.format(
                                                        "%s/%s/%s",

                                                        first.subSequence(0, first.length - 1),
                                                        secondDigitDay + dateList[1],
                                                        dateList[2]
                                                    )
                                                cursor = 0
                                                dateList = sequence.toString().split("/").toTypedArray()

                                            }
                                        }
                                        cursor = 0
                                    } else if (dateList.size == 2) {
                                        // Only two parts, so the month part holds digits that
                                        // belong to the month and the day.
                                        var day = ""
                                        // day is the character at the edit position when that
                                        // position lies inside the month part; otherwise it stays
                                        // empty.
                                        if (start >= 0 && start < first.length)
                                            day = first[start].toString()

                                        // With five or more digits before the slash, the first two
                                        // become the month when they are at most 12. The digits
                                        // from index 3 on become the day when it fits the month,
                                        // and the digit at index 2 is skipped. For example,
                                        // "12305/1999" becomes "12/05/1999".
                                        if (first.length > 4) {
                                            if (first.subSequence(0, 2).toString()
                                                    .toInt() > 12
                                            ) {
                                                if (start == 0) {
                                                    sequence =
                                                        String.format(
                                                            "%s/%s/%s",
                                                            first.subSequence(1, 3),
                                                            first.subSequence(3, first.length),
                                                            dateList[1]
                                                        )
                                                } else {
                                                    sequence =
                                                        String.format(
                                                            "0%s/%s/%s",
                                                            first.subSequence(0, 1),
                                                            first.subSequence(3, first.length),
                                                            dateList[1]
                                                        )
                                                }
                                            } else {
                                                val day = first.subSequence(
                                                    3,
                                                    first.length
                                                ).toString()
                                                    .toInt()
                                                val dayInMonth =
                                                    daysInMonth(
                                                        first.subSequence(
                                                            0,
                                                            2
                                                        ).toString()
                                                    )
                                                if (day > dayInMonth) {
                                                    if (start >= 3) {
                                                        sequence = String.format(
                                                            "%s/0%s/%s",
                                                            first.subSequence(0, 2), first[start],
                                                            dateList[1]
                                                        )
                                                    }
                                                } else {
                                                    sequence = String.format(
                                                        "%s/%s/%s",
                                                        first.subSequence(0, 2),
                                                        first.subSequence(3, first.length),
                                                        dateList[1]
                                                    )
                                                }
                                            }
                                            dateList = sequence.toString().split("/").toTypedArray()
                                            char = false
                                            cursor = 0

                                        } else if (first.length != 4) {

                                            // The digit at the edit position is compared with the
                                            // day count of the month formed by the month part
                                            // minus its last character. If it is larger, that
                                            // digit becomes a zero-padded day.
                                            if (day.toInt() > daysInMonth(
                                                    first.substring(
                                                        0,
                                                        first.length - 1
                                                    )
                                                )
                                            ) {
                                                sequence = String.format(
                                                    "%s/0%s/%s",
                                                    first.subSequence(0, first.length - 1),
                                                    day,
                                                    dateList[1]
                                                )
                                                dateList = sequence.toString().split("/").toTypedArray()
                                                cursor = 0
                                                char = false
                                            } else {
                                                if (first.length > 2) {
                                                    // An edit at position 0 that is above 1 becomes a
                                                    // padded month, and the old month digits become the
                                                    // day. Inserting "5" at the front of "12/04" gives
                                                    // "512/04", which becomes "05/12/04" with the cursor
                                                    // at 3.
                                                    if (start == 0) {

                                                        if (day.toInt() <= 1) {
                                                            sequence =
                                                                String.format(
                                                                    "%s/%s/%s",
                                                                    day, first.subSequence(start + 1, first.length),
                                                                    dateList[1]
                                                                )
                                                            cursor = 0
                                                            char = false
                                                        } else {
                                                            sequence =
                                                                String.format(
                                                                    "0%s/%s/%s",
                                                                    day, first.subSequence(start + 1, first.length),
                                                                    dateList[1]
                                                                )
                                                            cursor = start + 3
                                                            char = true
                                                        }


                                                    } else if (start == 1 || start == 2) {
                                                        // Edit at position 1 or 2. If the first two digits
                                                        // exceed 12, the first digit becomes a padded month
                                                        // and the rest moves into the day. Otherwise, the
                                                        // first two digits stay as the month and the edited
                                                        // digit becomes the day.
                                                        if (first.subSequence(0, 2).toString()
                                                                .toInt() > 12
                                                        ) {
                                                            var day2 = first.subSequence(
                                                                1,
                                                                first.length
                                                            )
                                                                .toString()
                                                            if (first.subSequence(1, first.length)
                                                                    .toString()
                                                                    .toInt() > daysInMonth(
                                                                    first.subSequence(0, 1)
                                                                        .toString()
                                                                )
                                                            ) {
                                                                sequence =
                                                                    String.format(
                                                                        "0%s/0%s/%s",
                                                                        first.subSequence(0, 1),
                                                                        first.subSequence(
                                                                            2,
                                                                            first.length
                                                                        ),
                                                                        dateList[1]
                                                                    )

                                                            } else {
                                                                sequence =
                                                                    String.format(
                                                                        "0%s/%s/%s",
                                                                        first.subSequence(0, 1),
                                                                        day2,
                                                                        dateList[1]
                                                                    )

                                                            }
                                                        } else {
                                                            sequence =
                                                                String.format(
                                                                    "%s/%s/%s",
                                                                    first.subSequence(0, 2),
                                                                    day,
                                                                    dateList[1]
                                                                )
                                                        }
                                                        cursor = start + 3
                                                        char = true

                                                    }
                                                }
                                                dateList = sequence.toString().split("/").toTypedArray()

                                            }
                                        } else {
                                            // Exactly four digits before the slash are split
                                            // evenly. For example, "1205/1999" becomes
                                            // "12/05/1999".
                                            sequence = String.format(
                                                "%s/%s/%s",
                                                first.subSequence(0, 2),
                                                first.subSequence(2, 4),
                                                dateList[1]
                                            )
                                            dateList = sequence.toString().split("/").toTypedArray()
                                            cursor = 0
                                            char = false
                                        }
                                        // char ends up true in every two-part case, overriding the
                                        // false values set in the branches above.
                                        char = true

                                    } else {
                                        // No slash and three or more month digits keep only the
                                        // first three characters as two digits, a slash and one
                                        // digit. For example, deleting the slash of "12/" and then
                                        // typing "3" turns "123" into "12/3", with the cursor two
                                        // past start.
                                        sequence = String.format(
                                            "%s/%s",
                                            first.subSequence(0, 2),
                                            first.subSequence(2, 3)
                                        )
                                        dateList = sequence.toString().split("/").toTypedArray()
                                        cursor = start + 2
                                        char = false
                                    }

                                }
                            }

                        }
                        // days comes from the month part as it was before any rewrite above. A
                        // non-numeric or empty part counts as 31.
                        val days = daysInMonth(first)
                        var second = ""

                        if (dateList.size > 1) {
                            second = dateList[1]
                            // The last character of the whole text is removed. This strips the
                            // offending character when it was typed at the end.
                            if (!TextUtils.isDigitsOnly(second)) { // non-digit character entered

                                sequence = sequence.subSequence(0, (sequence.length) - 1).toString()
                                char = false
                            } else {
                                // A slash after a single day digit pads it, as for the month.
                                // "12/4/" is formatted to "12/04/" and cut to "12/04"; the
                                // length-5 rule below then restores "12/04/".
                                if (backPress && second.length == 1) {
                                    if (second.toInt() != 0)
                                        sequence = String.format("%s/0%s/", first, second)
                                    sequence = sequence.subSequence(0, (sequence.length) - 1)
                                        .toString()
                                    cursor = start + 3
                                    char = true
                                } else if (second.length == 1 && second.toInt() > 3) {
                                    // A single day digit from 4 to 9 cannot start a valid day, so
                                    // it is padded. "12/4" becomes "12/04/", and any year part is
                                    // kept.
                                    sequence = if (sequence.toString()
                                            .split("/").size > 2
                                    ) {
                                        String.format(
                                            "%s/0%s/%s", first, second, dateList[2]
                                        )
                                    } else {
                                        String.format(
                                            "%s/0%s/",
                                            first,
                                            second
                                        )
                                    }
                                    cursor = start + 3
                                    char = true

                                } else if (!TextUtils.isEmpty(second) && second.length <= 2
                                    && second.toInt() > days){

                                    // A day over the month's length loses its last digit. Month
                                    // "02" allows 29 days, so typing "0" after "02/3" gives
                                    // "02/30", which falls back to "02/3" with the cursor at
                                    // start.
                                    if (sequence.toString().split("/").size > 2) {
                                        sequence = String.format(
                                            "%s/%s/%s", first,
                                            second.subSequence(0, second.length - 1), dateList[2]
                                        )
                                    } else {
                                        sequence = String.format(
                                            "%s/%s",
                                            first,
                                            second.subSequence(0, second.length - 1)
                                        )
                                    }
                                    dateList = sequence.toString().split("/").toTypedArray()
                                    char = false
                                    cursor = start
                                }

                                else if (TextUtils.isEmpty(second) || second.length <= 2
                                    && second.toInt() <= days
                                ) {
                                    // A day of "00" is cut back to "0", in the same way as month
                                    // zero.
                                    if (!TextUtils.isEmpty(second) && second.length == 2 && second.toInt() == 0) {
                                        sequence = if (dateList.size > 2 && !TextUtils.isEmpty(
                                                dateList[0]
                                            ) && !TextUtils.isEmpty(
                                                dateList[2]
                                            )
                                        ) {
                                            String.format(
                                                "%s/%s/%s", dateList[0],
                                                second.subSequence(0, 1), dateList[2]
                                            )
                                        } else if (dateList.size > 1 && !TextUtils.isEmpty(dateList[0])) {
                                            String.format(
                                                "%s/%s", dateList[0],
                                                second.subSequence(0, 1)
                                            )
                                        } else {
                                            sequence.subSequence(
                                                0,
                                                sequence.length - 1
                                            ).toString()
                                        }
                                        char = false
                                    }
                                } else {
                                    // Reached when the day part has more than two characters, as
                                    // when the slash before the year has been removed.
                                    if (sequence.toString().split("/").size < 2) {

                                        sequence = String.format(
                                            "%s/%s/%s", first,
                                            second.subSequence(0, second.length - 1),
                                            second[second.length - 1]
                                        )

                                        dateList = sequence.toString().split("/").toTypedArray()
                                    } else if (sequence.toString().split("/").size == 2) {
                                        // When the edit is at position 3 and the day part has five
                                        // or six characters, the edited character is moved into
                                        // the day position. The rest becomes the year.
                                        if (start == 3 && second[start] > '\u0003') {

                                            if (second.length == 5) {
                                                sequence = String.format(
                                                    "%s/%s/%s", first, sequence[start],
                                                    second.subSequence(1, second.length)
                                                )

                                            } else if (second.length == 6) {
                                                if ("${second.subSequence(
                                                        0,
                                                        1
                                                    )}${sequence[start]}".toInt() > days
                                                ) {

                                                    sequence = String.format(
                                                        "%s/%s/%s", first,
                                                        second.subSequence(0, 1),
                                                        second.subSequence(start + 1, second.length)
                                                    )

                                                } else {
                                                    sequence = String.format(
                                                        "%s/%s/%s", first, sequence[start],
                                                        second.subSequence(1, second.length)
                                                    )
                                                    cursor = start + 3
                                                }

                                            }
                                        } else {
                                            // Otherwise the first two day digits are checked
                                            // against the month. Given "12/041999" with an edit
                                            // position other than 3, the result is "12/04/1999".
                                            // When those digits are too large, as in "02/301999",
                                            // the second digit is dropped, giving "02/3/1999".
                                            if (second.subSequence(0, 2).toString()
                                                    .toInt() > days
                                            ) {
                                                sequence = String.format(
                                                    "%s/%s/%s", first,
                                                    second.subSequence(0, 1),
                                                    second.subSequence(2, second.length)
                                                )
                                            } else { //   correct day entered
                                                val rest = second.subSequence(2, second.length)
                                                    .toString()
                                                val year = if (rest.length > 4) {
                                                    second.subSequence(
                                                        3,
                                                        second.length
                                                    ).toString()
                                                } else {
                                                    rest
                                                }
                                                sequence = String.format(
                                                    "%s/%s/%s",
                                                    first,
                                                    second.subSequence(0, 2),
                                                    year
                                                )
                                                cursor = start + 2
                                            }


                                        }
                                        dateList = sequence.toString().split("/").toTypedArray()

                                        char = true
                                    } else if (sequence.toString().split("/").size > 2) {

                                        // With all three parts present and a day longer than two
                                        // digits, the day from the last formatted text is
                                        // restored. Inserting "5" into the day of "12/04/1999"
                                        // gives "12/045/1999", which returns to "12/04/1999".
                                        val dd = dobText.split("/").toTypedArray()

                                        sequence = String.format(
                                            "%s/%s/%s", first,
                                            dd[1],
                                            dateList[2]
                                        )
                                        dateList = sequence.toString().split("/").toTypedArray()
                                    }

                                    char = true
                                }

                            }
                        }

                        // Year part: a non-digit drops the last character, and more than four
                        // digits restores the year from the last formatted text. char becomes
                        // false for any three-part text, so the cursor follows the one-past-start
                        // rule unless cursor was set.
                        if (dateList.size > 2) {
                            var third = dateList[2]
                            if (!TextUtils.isDigitsOnly(third)) { // non-digit character entered
                                sequence = sequence.subSequence(0, (sequence.length) - 1).toString()
                            } else if (third.length > 4) {
                                val dd = dobText.split("/").toTypedArray()
                                sequence = String.format("%s/%s/%s", first, second, dd[2])
                            }
                            char = false
                        }

                        // A text that ends right after a complete month or day, at length 2 or 5,
                        // gets its slash. "12" becomes "12/", and "12/04" becomes "12/04/".
                        if (sequence.length == 2 || sequence.length == 5) {
                            sequence = String.format("%s/", sequence)
                            char = true
                        }
                        dobText = sequence.toString()
                    }
                    val msg = "final  " + sequence + "  " + dobText;

                    System.out.println(msg);
                    dobLayout.editText!!.setText(dobText)
                    System.out.println("char " + char)
                    // When char is true the cursor goes to cursor, or two past start if cursor is
                    // 0, which steps over an added slash. Otherwise it goes to cursor or one past
                    // start, and it stays at start when start is 10. Typing "2" at index 1 of "1"
                    // gives "12/" with the cursor at 3. A position past the new text throws, and
                    // the catch moves the cursor to the end.
                    try {
                        dobLayout.editText!!.setSelection(
                            if (char) {
                                if (cursor == 0)
                                    start + 2
                                else
                                    cursor
                            } else if (start != 10) { //case for scenario when date field is full 00/00/0000 not need to set selection
                                if (cursor == 0)
                                    start + 1
                                else
                                    cursor
                            } else {
                                start
                            }

                        )
                    } catch (ex: IndexOutOfBoundsException) {
                        Log.e(TAG, "Exception in addTextChangedListener", ex)
                        dobLayout.editText!!.setSelection(dobText.length)

                    }
                }
            }
        } else {
            // The delete-driven change is left untouched and the flag is reset, so only that one
            // change is skipped. dobText is not updated here, so the next formatted change is
            // compared against the text from before the deletion.
            dobKeyDeleted = false
        }
    }

    /**
     * Receives key events before the focused view. It flags a delete press whenever the date field
     * has text, whichever field has focus, and formatDateInput then skips the next date change.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        if (event.keyCode == KeyEvent.KEYCODE_DEL) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (!dobLayout.editText!!.text.toString().equals("")) {
                    dobKeyDeleted = true
                }
            }
        }
        // The event is always passed on, so the deletion itself still happens.
        return super.dispatchKeyEvent(event)
    }


    /**
     * Sends the unlock-cancel action. Login and registration state follow the rule shared by every
     * tracking method here. Logged in is checked before guest; a guest counts as registered but
     * not logged in, and anyone else as neither.
     */
    private fun trackUnlockCancelClick() {
        val cvs_map = HashMap<String, String>()

        if (dao.isLoggedIn) {
            cvs_map[AnalyticsKey.CVS_LOGIN_STATE.getName()] =
                AnalyticsPage.CVS_LOGIN_STATE.getName()
            cvs_map[AnalyticsKey.CVS_REGISTRATION_STATE.getName()] =
                AnalyticsPage.CVS_REGISTRATION_STATE.getName()

        } else if (dao.isGuest) {
            cvs_map[AnalyticsKey.CVS_LOGIN_STATE.getName()] =
                AnalyticsPage.CVS_NOT_LOGIN_STATE.getName()
            cvs_map[AnalyticsKey.CVS_REGISTRATION_STATE.getName()] =
                AnalyticsPage.CVS_REGISTRATION_STATE.getName()

        } else {
            cvs_map[AnalyticsKey.CVS_LOGIN_STATE.getName()] =
                AnalyticsPage.CVS_NOT_LOGIN_STATE.getName()
            cvs_map[AnalyticsKey.CVS_REGISTRATION_STATE.getName()] =
                AnalyticsPage.CVS_UN_REGISTRATION_STATE.getName()

        }
        // Platform, interaction detail and interactions complete the map. The detail value is what
        // separates this cancel from the forgot-password cancel.
        cvs_map[AnalyticsKey.CVS_PLATFORM.getName()] = AnalyticsPage.CVS_PLATFORM.getName()
        cvs_map[AnalyticsKey.CVS_INTERACTION_DETAIL.getName()] =
            AnalyticsPage.CVS_RESET_PASSWORD_UNLOCK_ACCOUNT_CANCEL_CLICKED.getName()
        cvs_map[AnalyticsKey.CVS_INTERACTIONS.getName()] =
            AnalyticsPage.FORM_COMPLETE_1.getName()

        AdobeAnalytics.trackAction(
            AnalyticsEvent.RESET_PASSWORD_UNLOLCK_ACCOUNT_CANCEL.getName(),
            cvs_map
        )
    }

    /**
     * Called from onContinueClick only after validation passes, so rejected forms send no continue
     * action.
     */
    private fun trackUnlockContinueClick() {
        val cvs_map = HashMap<String, String>()

        if (dao.isLoggedIn) {
            cvs_map[AnalyticsKey.CVS_LOGIN_STATE.getName()] =
                AnalyticsPage.CVS_LOGIN_STATE.getName()
            cvs_map[AnalyticsKey.CVS_REGISTRATION_STATE.getName()] =
                AnalyticsPage.CVS_REGISTRATION_STATE.getName()
        } else if (dao.isGuest) {
            cvs_map[AnalyticsKey.CVS_LOGIN_STATE.getName()] =
                AnalyticsPage.CVS_NOT_LOGIN_STATE.getName()
            cvs_map[AnalyticsKey.CVS_REGISTRATION_STATE.getName()] =
                AnalyticsPage.CVS_REGISTRATION_STATE.getName()

        } else {
            cvs_map[AnalyticsKey.CVS_LOGIN_STATE.getName()] =
                AnalyticsPage.CVS_NOT_LOGIN_STATE.getName()
            cvs_map[AnalyticsKey.CVS_REGISTRATION_STATE.getName()] =
                AnalyticsPage.CVS_UN_REGISTRATION_STATE.getName()

        }
        cvs_map[AnalyticsKey.CVS_PLATFORM.getName()] = AnalyticsPage.CVS_PLATFORM.getName()
        cvs_map[AnalyticsKey.CVS_INTERACTION_DETAIL.getName()] =
            AnalyticsPage.CVS_RESET_PASSWORD_UNLOCK_ACCOUNT_CONTINUE_CLICKED.getName()
        cvs_map[AnalyticsKey.CVS_INTERACTIONS.getName()] =
            AnalyticsPage.FORM_COMPLETE_1.getName()

        AdobeAnalytics.trackAction(
            AnalyticsEvent.RESET_PASSWORD_UNLOLCK_ACCOUNT_CONTINUE.getName(),
            cvs_map
        )
    }

    /**
     * Forgot-password counterpart of trackUnlockCancelClick, called from onCancelClick when
     * unlockAccount is false.
     */
    private fun trackForgotCancelClick() {
        val cvs_map = HashMap<String, String>()

        if (dao.isLoggedIn) {
            cvs_map[AnalyticsKey.CVS_LOGIN_STATE.getName()] =
                AnalyticsPage.CVS_LOGIN_STATE.getName()
            cvs_map[AnalyticsKey.CVS_REGISTRATION_STATE.getName()] =
                AnalyticsPage.CVS_REGISTRATION_STATE.getName()
        } else if (dao.isGuest) {
            cvs_map[AnalyticsKey.CVS_LOGIN_STATE.getName()] =
                AnalyticsPage.CVS_NOT_LOGIN_STATE.getName()
            cvs_map[AnalyticsKey.CVS_REGISTRATION_STATE.getName()] =
                AnalyticsPage.CVS_REGISTRATION_STATE.getName()

        } else {
            cvs_map[AnalyticsKey.CVS_LOGIN_STATE.getName()] =
                AnalyticsPage.CVS_NOT_LOGIN_STATE.getName()
            cvs_map[AnalyticsKey.CVS_REGISTRATION_STATE.getName()] =
                AnalyticsPage.CVS_UN_REGISTRATION_STATE.getName()

        }
        cvs_map[AnalyticsKey.CVS_PLATFORM.getName()] = AnalyticsPage.CVS_PLATFORM.getName()
        cvs_map[AnalyticsKey.CVS_INTERACTION_DETAIL.getName()] =
            AnalyticsPage.CVS_RESET_PASSWORD_CANCEL_CLICKED.getName()
        cvs_map[AnalyticsKey.CVS_INTERACTIONS.getName()] =
            AnalyticsPage.FORM_COMPLETE_1.getName()

        AdobeAnalytics.trackAction(
            AnalyticsEvent.RESET_PASSWORD_FORGOT_PASSWORD_CANCEL.getName(),
            cvs_map
        )
    }

    /**
     * Sent after validation passes in the forgot flow, just before the trace for the request
     * starts.
     */
    private fun trackForgotContinueClick() {
        val cvs_map = HashMap<String, String>()

        if (dao.isLoggedIn) {
            cvs_map[AnalyticsKey.CVS_LOGIN_STATE.getName()] =
                AnalyticsPage.CVS_LOGIN_STATE.getName()
            cvs_map[AnalyticsKey.CVS_REGISTRATION_STATE.getName()] =
                AnalyticsPage.CVS_REGISTRATION_STATE.getName()
        } else if (dao.isGuest) {
            cvs_map[AnalyticsKey.CVS_LOGIN_STATE.getName()] =
                AnalyticsPage.CVS_NOT_LOGIN_STATE.getName()
            cvs_map[AnalyticsKey.CVS_REGISTRATION_STATE.getName()] =
                AnalyticsPage.CVS_REGISTRATION_STATE.getName()

        } else {
            cvs_map[AnalyticsKey.CVS_LOGIN_STATE.getName()] =
                AnalyticsPage.CVS_NOT_LOGIN_STATE.getName()
            cvs_map[AnalyticsKey.CVS_REGISTRATION_STATE.getName()] =
                AnalyticsPage.CVS_UN_REGISTRATION_STATE.getName()

        }
        cvs_map[AnalyticsKey.CVS_PLATFORM.getName()] = AnalyticsPage.CVS_PLATFORM.getName()
        cvs_map[AnalyticsKey.CVS_INTERACTION_DETAIL.getName()] =
            AnalyticsPage.CVS_RESET_PASSWORD_CONTINUE_CLICKED.getName()
        cvs_map[AnalyticsKey.CVS_INTERACTIONS.getName()] =
            AnalyticsPage.FORM_COMPLETE_1.getName()

        AdobeAnalytics.trackAction(
            AnalyticsEvent.RESET_PASSWORD_FORGOT_PASSWORD_CONTINUE.getName(),
            cvs_map
        )
    }

    /**
     * Page-state event for the forgot flow, sent once from onCreate. It adds the page name, the
     * forgot entry method, four subsections and the page detail to the shared login and
     * registration values.
     */
    private fun trackForgotPageView() {
        val cvs_map = HashMap<String, String>()
        cvs_map[AnalyticsKey.CVS_PAGE.getName()] =
            AnalyticsPage.CVS_RESET_PASSWORD_FORGOT_PASSWORD.getName()

        if (dao.isLoggedIn) {
            cvs_map[AnalyticsKey.CVS_LOGIN_STATE.getName()] =
                AnalyticsPage.CVS_LOGIN_STATE.getName()
            cvs_map[AnalyticsKey.CVS_REGISTRATION_STATE.getName()] =
                AnalyticsPage.CVS_REGISTRATION_STATE.getName()
        } else if (dao.isGuest) {
            cvs_map[AnalyticsKey.CVS_LOGIN_STATE.getName()] =
                AnalyticsPage.CVS_NOT_LOGIN_STATE.getName()
            cvs_map[AnalyticsKey.CVS_REGISTRATION_STATE.getName()] =
                AnalyticsPage.CVS_REGISTRATION_STATE.getName()

        } else {
            cvs_map[AnalyticsKey.CVS_LOGIN_STATE.getName()] =
                AnalyticsPage.CVS_NOT_LOGIN_STATE.getName()
            cvs_map[AnalyticsKey.CVS_REGISTRATION_STATE.getName()] =
                AnalyticsPage.CVS_UN_REGISTRATION_STATE.getName()

        }
        cvs_map[AnalyticsKey.CVS_ENTRY_METHOD.getName()] =
            AnalyticsPage.CVS_ENTRY_METHOD_FOGROT_PW_FLOW.getName()
        cvs_map[AnalyticsKey.CVS_PLATFORM.getName()] = AnalyticsPage.CVS_PLATFORM.getName()
        cvs_map[AnalyticsKey.CVS_SUBSECTION1.getName()] =
            AnalyticsPage.CVS_PLATFORM_PATIENTS.getName()
        cvs_map[AnalyticsKey.CVS_SUBSECTION2.getName()] =
            AnalyticsPage.CVS_PLATFORM_PATIENTS.getName()
        cvs_map[AnalyticsKey.CVS_SUBSECTION3.getName()] =
            AnalyticsPage.CVS_PLATFORM_PATIENTS.getName()
        cvs_map[AnalyticsKey.CVS_SUBSECTION4.getName()] =
            AnalyticsPage.CVS_PLATFORM_PATIENTS.getName()
        cvs_map[AnalyticsKey.CVS_PAGE_DETAIL.getName()] =
            AnalyticsPage.CVS_RESET_PASSWORD_FORGOT_PASSWORD_PAGE_DETAIL.getName()

        AdobeAnalytics.trackState(
            AnalyticsEvent.RESET_PASSWORD_FORGOT_PASSWORD.getName(),
            cvs_map
        )
    }

    /**
     * Sent from onCreate in both flows, before the flow-specific page view. It carries no
     * entry-method key; otherwise it matches trackUnlockFlowPageView, which sends the same page,
     * page detail and event.
     */
    private fun trackUnlockPageView() {
        val cvs_map = HashMap<String, String>()
        cvs_map[AnalyticsKey.CVS_PAGE.getName()] =
            AnalyticsPage.CVS_RESET_PASSWORD_UNLOCK_ACCOUNT.getName()

        if (dao.isLoggedIn) {
            cvs_map[AnalyticsKey.CVS_LOGIN_STATE.getName()] =
                AnalyticsPage.CVS_LOGIN_STATE.getName()
            cvs_map[AnalyticsKey.CVS_REGISTRATION_STATE.getName()] =
                AnalyticsPage.CVS_REGISTRATION_STATE.getName()
        } else if (dao.isGuest) {
            cvs_map[AnalyticsKey.CVS_LOGIN_STATE.getName()] =
                AnalyticsPage.CVS_NOT_LOGIN_STATE.getName()
            cvs_map[AnalyticsKey.CVS_REGISTRATION_STATE.getName()] =
                AnalyticsPage.CVS_REGISTRATION_STATE.getName()

        } else {
            cvs_map[AnalyticsKey.CVS_LOGIN_STATE.getName()] =
                AnalyticsPage.CVS_NOT_LOGIN_STATE.getName()
            cvs_map[AnalyticsKey.CVS_REGISTRATION_STATE.getName()] =
                AnalyticsPage.CVS_UN_REGISTRATION_STATE.getName()

        }

        cvs_map[AnalyticsKey.CVS_PLATFORM.getName()] = AnalyticsPage.CVS_PLATFORM.getName()
        cvs_map[AnalyticsKey.CVS_SUBSECTION1.getName()] =
            AnalyticsPage.CVS_PLATFORM_PATIENTS.getName()
        cvs_map[AnalyticsKey.CVS_SUBSECTION2.getName()] =
            AnalyticsPage.CVS_PLATFORM_PATIENTS.getName()
        cvs_map[AnalyticsKey.CVS_SUBSECTION3.getName()] =
            AnalyticsPage.CVS_PLATFORM_PATIENTS.getName()
        cvs_map[AnalyticsKey.CVS_SUBSECTION4.getName()] =
            AnalyticsPage.CVS_PLATFORM_PATIENTS.getName()
        cvs_map[AnalyticsKey.CVS_PAGE_DETAIL.getName()] =
            AnalyticsPage.CVS_RESET_PASSWORD_UNLOCK_ACCOUNT_PAGEDETAIL.getName()
        AdobeAnalytics.trackState(
            AnalyticsEvent.RESET_PASSWORD_UNLOLCK_ACCOUNT.getName(),
            cvs_map
        )
    }

    /**
     * Page state sent from handleError when the account-locked status code arrives, just before
     * the lock dialog opens. It shares the page name with the unlock views but uses the locked
     * page detail and event.
     */
    private fun trackLockedPageView() {
        val cvs_map = HashMap<String, String>()
        cvs_map[AnalyticsKey.CVS_PAGE.getName()] =
            AnalyticsPage.CVS_RESET_PASSWORD_UNLOCK_ACCOUNT.getName()

        if (dao.isLoggedIn) {
            cvs_map[AnalyticsKey.CVS_LOGIN_STATE.getName()] =
                AnalyticsPage.CVS_LOGIN_STATE.getName()
            cvs_map[AnalyticsKey.CVS_REGISTRATION_STATE.getName()] =
                AnalyticsPage.CVS_REGISTRATION_STATE.getName()
        } else if (dao.isGuest) {
            cvs_map[AnalyticsKey.CVS_LOGIN_STATE.getName()] =
                AnalyticsPage.CVS_NOT_LOGIN_STATE.getName()
            cvs_map[AnalyticsKey.CVS_REGISTRATION_STATE.getName()] =
                AnalyticsPage.CVS_REGISTRATION_STATE.getName()

        } else {
            cvs_map[AnalyticsKey.CVS_LOGIN_STATE.getName()] =
                AnalyticsPage.CVS_NOT_LOGIN_STATE.getName()
            cvs_map[AnalyticsKey.CVS_REGISTRATION_STATE.getName()] =
                AnalyticsPage.CVS_UN_REGISTRATION_STATE.getName()

        }
        cvs_map[AnalyticsKey.CVS_PLATFORM.getName()] = AnalyticsPage.CVS_PLATFORM.getName()
        cvs_map[AnalyticsKey.CVS_SUBSECTION1.getName()] =
            AnalyticsPage.CVS_PLATFORM_PATIENTS.getName()
        cvs_map[AnalyticsKey.CVS_SUBSECTION2.getName()] =
            AnalyticsPage.CVS_PLATFORM_PATIENTS.getName()
        cvs_map[AnalyticsKey.CVS_SUBSECTION3.getName()] =
            AnalyticsPage.CVS_PLATFORM_PATIENTS.getName()
        cvs_map[AnalyticsKey.CVS_SUBSECTION4.getName()] =
            AnalyticsPage.CVS_PLATFORM_PATIENTS.getName()
        cvs_map[AnalyticsKey.CVS_PAGE_DETAIL.getName()] =
            AnalyticsPage.CVS_RESET_PASSWORD_ACCOUNT_LOCKED_PAGEDETAIL.getName()
        AdobeAnalytics.trackState(
            AnalyticsEvent.CVS_RESET_PASSWORD_ACCOUNT_LOCKED_UNLOCK_ACCOUNT.getName(),
            cvs_map
        )
    }

    /**
     * Prefix for getScreenName, chosen by flow.
     */
    private fun getAccountTitle(): String {
        return if (unlockAccount) "ACCNT: Account Unlock" else "ACCNT: Reset Password"
    }

    /**
     * Maps screenIndex to a suffix, using the same table in both flows. Any value outside 1 to 5,
     * including the starting 0, gives " Screen 1".
     */
    private fun getScreenSuffix(): String {
        return if (unlockAccount) {
            when (screenIndex) {
                1 -> " Screen 2"
                2 -> " Screen 3 - Failure (modal) (optional)"
                3 -> " Screen 4 - New Password"
                4 -> " Screen 5 - New Password Set (modal)"
                5 -> " - Timeout (modal)"
                else -> {
                    " Screen 1"
                }
            }
        } else {
            when (screenIndex) {
                1 -> " Screen 2"
                2 -> " Screen 3 - Failure (modal) (optional)"
                3 -> " Screen 4 - New Password"
                4 -> " Screen 5 - New Password Set (modal)"
                5 -> " - Timeout (modal)"
                else -> {
                    " Screen 1"
                }
            }
        }
    }

    /**
     * Sent from onCreate only in the unlock flow, after trackUnlockPageView. It adds the unlock
     * entry method to the same page data.
     */
    private fun trackUnlockFlowPageView() {
        val cvs_map = HashMap<String, String>()
        cvs_map[AnalyticsKey.CVS_PAGE.getName()] =
            AnalyticsPage.CVS_RESET_PASSWORD_UNLOCK_ACCOUNT.getName()

        if (dao.isLoggedIn) {
            cvs_map[AnalyticsKey.CVS_LOGIN_STATE.getName()] =
                AnalyticsPage.CVS_LOGIN_STATE.getName()
            cvs_map[AnalyticsKey.CVS_REGISTRATION_STATE.getName()] =
                AnalyticsPage.CVS_REGISTRATION_STATE.getName()
        } else if (dao.isGuest) {
            cvs_map[AnalyticsKey.CVS_LOGIN_STATE.getName()] =
                AnalyticsPage.CVS_NOT_LOGIN_STATE.getName()
            cvs_map[AnalyticsKey.CVS_REGISTRATION_STATE.getName()] =
                AnalyticsPage.CVS_REGISTRATION_STATE.getName()

        } else {
            cvs_map[AnalyticsKey.CVS_LOGIN_STATE.getName()] =
                AnalyticsPage.CVS_NOT_LOGIN_STATE.getName()
            cvs_map[AnalyticsKey.CVS_REGISTRATION_STATE.getName()] =
                AnalyticsPage.CVS_UN_REGISTRATION_STATE.getName()

        }
        cvs_map[AnalyticsKey.CVS_ENTRY_METHOD.getName()] =
            AnalyticsPage.CVS_ENTRY_METHOD_UNLOCK_PW_FLOW.getName()
        cvs_map[AnalyticsKey.CVS_PLATFORM.getName()] = AnalyticsPage.CVS_PLATFORM.getName()
        cvs_map[AnalyticsKey.CVS_SUBSECTION1.getName()] =
            AnalyticsPage.CVS_PLATFORM_PATIENTS.getName()
        cvs_map[AnalyticsKey.CVS_SUBSECTION2.getName()] =
            AnalyticsPage.CVS_PLATFORM_PATIENTS.getName()
        cvs_map[AnalyticsKey.CVS_SUBSECTION3.getName()] =
            AnalyticsPage.CVS_PLATFORM_PATIENTS.getName()
        cvs_map[AnalyticsKey.CVS_SUBSECTION4.getName()] =
            AnalyticsPage.CVS_PLATFORM_PATIENTS.getName()
        cvs_map[AnalyticsKey.CVS_PAGE_DETAIL.getName()] =
            AnalyticsPage.CVS_RESET_PASSWORD_UNLOCK_ACCOUNT_PAGEDETAIL.getName()

        AdobeAnalytics.trackState(
            AnalyticsEvent.RESET_PASSWORD_UNLOLCK_ACCOUNT.getName(),
            cvs_map
        )
    }

    /**
     * Error state for the forgot flow, sent by handleError for every parsed server error before a
     * dialog is chosen. The site message joins code and description with a colon, so code "E1"
     * with description "Bad input" gives "E1:Bad input".
     */
    private fun trackForgotError(siteError: String, siteMessage: String) {

        val cvs_map = HashMap<String, String>()

        if (dao.isLoggedIn) {
            cvs_map[AnalyticsKey.CVS_LOGIN_STATE.getName()] =
                AnalyticsPage.CVS_LOGIN_STATE.getName()
            cvs_map[AnalyticsKey.CVS_REGISTRATION_STATE.getName()] =
                AnalyticsPage.CVS_REGISTRATION_STATE.getName()
        } else if (dao.isGuest) {
            cvs_map[AnalyticsKey.CVS_LOGIN_STATE.getName()] =
                AnalyticsPage.CVS_NOT_LOGIN_STATE.getName()
            cvs_map[AnalyticsKey.CVS_REGISTRATION_STATE.getName()] =
                AnalyticsPage.CVS_REGISTRATION_STATE.getName()

        } else {
            cvs_map[AnalyticsKey.CVS_LOGIN_STATE.getName()] =
                AnalyticsPage.CVS_NOT_LOGIN_STATE.getName()
            cvs_map[AnalyticsKey.CVS_REGISTRATION_STATE.getName()] =
                AnalyticsPage.CVS_UN_REGISTRATION_STATE.getName()

        }
        cvs_map[AnalyticsKey.CVS_PLATFORM.getName()] = AnalyticsPage.CVS_PLATFORM.getName()
        cvs_map[AnalyticsKey.CVS_INTERACTION_DETAIL.getName()] =
            AnalyticsPage.CVS_RESET_PASSWORD_ERROR.getName()
        cvs_map[AnalyticsKey.CVS_INTERACTIONS.getName()] =
            AnalyticsPage.FORM_COMPLETE_1.getName()
        // The site-error key receives the same constant as the interactions key, not the error
        // code. The code travels only inside the site message.
        cvs_map[AnalyticsKey.CVS_SITE_ERROR.getName()] =
            AnalyticsPage.FORM_COMPLETE_1.getName()
        cvs_map[AnalyticsKey.CVS_SITE_MESSAGE.getName()] =
            siteError + ":" + siteMessage

        AdobeAnalytics.trackState(
            AnalyticsEvent.RESET_PASSWORD_FORGOT_PASSWORD_ERROR.getName(),
            cvs_map
        )
    }

    /**
     * Unlock-flow counterpart of trackForgotError. It differs only in the interaction detail and
     * the event name.
     */
    private fun trackUnlockError(siteError: String, siteMessage: String) {
        val cvs_map = HashMap<String, String>()

        if (dao.isLoggedIn) {
            cvs_map[AnalyticsKey.CVS_LOGIN_STATE.getName()] =
                AnalyticsPage.CVS_LOGIN_STATE.getName()
            cvs_map[AnalyticsKey.CVS_REGISTRATION_STATE.getName()] =
                AnalyticsPage.CVS_REGISTRATION_STATE.getName()
        } else if (dao.isGuest) {
            cvs_map[AnalyticsKey.CVS_LOGIN_STATE.getName()] =
                AnalyticsPage.CVS_NOT_LOGIN_STATE.getName()
            cvs_map[AnalyticsKey.CVS_REGISTRATION_STATE.getName()] =
                AnalyticsPage.CVS_REGISTRATION_STATE.getName()

        } else {
            cvs_map[AnalyticsKey.CVS_LOGIN_STATE.getName()] =
                AnalyticsPage.CVS_NOT_LOGIN_STATE.getName()
            cvs_map[AnalyticsKey.CVS_REGISTRATION_STATE.getName()] =
                AnalyticsPage.CVS_UN_REGISTRATION_STATE.getName()

        }
        cvs_map[AnalyticsKey.CVS_PLATFORM.getName()] = AnalyticsPage.CVS_PLATFORM.getName()
        cvs_map[AnalyticsKey.CVS_INTERACTION_DETAIL.getName()] =
            AnalyticsPage.CVS_RESET_PASSWORD_UNLOCK_ACCOUNT_ERROR.getName()
        cvs_map[AnalyticsKey.CVS_INTERACTIONS.getName()] =
            AnalyticsPage.FORM_COMPLETE_1.getName()
        cvs_map[AnalyticsKey.CVS_SITE_ERROR.getName()] =
            AnalyticsPage.FORM_COMPLETE_1.getName()
        cvs_map[AnalyticsKey.CVS_SITE_MESSAGE.getName()] =
            siteError + ":" + siteMessage

        AdobeAnalytics.trackState(
            AnalyticsEvent.RESET_PASSWORD_UNLOLCK_ACCOUNT_ERROR.getName(),
            cvs_map
        )
    }

    /**
     * Sent when the return-to-sign-in button of the lock dialog in handleError is pressed, before
     * the activity finishes.
     */
    private fun trackUnlockCloseClick() {
        val cvs_map = HashMap<String, String>()

        if (dao.isLoggedIn) {
            cvs_map[AnalyticsKey.CVS_LOGIN_STATE.getName()] =
                AnalyticsPage.CVS_LOGIN_STATE.getName()
            cvs_map[AnalyticsKey.CVS_REGISTRATION_STATE.getName()] =
                AnalyticsPage.CVS_REGISTRATION_STATE.getName()
        } else if (dao.isGuest) {
            cvs_map[AnalyticsKey.CVS_LOGIN_STATE.getName()] =
                AnalyticsPage.CVS_NOT_LOGIN_STATE.getName()
            cvs_map[AnalyticsKey.CVS_REGISTRATION_STATE.getName()] =
                AnalyticsPage.CVS_REGISTRATION_STATE.getName()

        } else {
            cvs_map[AnalyticsKey.CVS_LOGIN_STATE.getName()] =
                AnalyticsPage.CVS_NOT_LOGIN_STATE.getName()
            cvs_map[AnalyticsKey.CVS_REGISTRATION_STATE.getName()] =
                AnalyticsPage.CVS_UN_REGISTRATION_STATE.getName()

        }

        cvs_map[AnalyticsKey.CVS_PLATFORM.getName()] = AnalyticsPage.CVS_PLATFORM.getName()
        cvs_map[AnalyticsKey.CVS_INTERACTION_DETAIL.getName()] =
            AnalyticsPage.CVS_RESET_PASSWORD_AL_CLOSE.getName()
        cvs_map[AnalyticsKey.CVS_INTERACTIONS.getName()] =
            AnalyticsPage.FORM_COMPLETE_1.getName()

        AdobeAnalytics.trackAction(
            AnalyticsEvent.CVS_RESET_PASSWORD_ACCOUNT_LOCKED_CLOSE.getName(),
            cvs_map
        )
    }

    /**
     * Sent from the lock dialog's unlock button before the unlock flow restarts. Its action name
     * is a string literal rather than an AnalyticsEvent name.
     */
    private fun trackUnlockAccountClick() {
        val cvs_map = HashMap<String, String>()

        if (dao.isLoggedIn) {
            cvs_map[AnalyticsKey.CVS_LOGIN_STATE.getName()] =
                AnalyticsPage.CVS_LOGIN_STATE.getName()
            cvs_map[AnalyticsKey.CVS_REGISTRATION_STATE.getName()] =
                AnalyticsPage.CVS_REGISTRATION_STATE.getName()
        } else if (dao.isGuest) {
            cvs_map[AnalyticsKey.CVS_LOGIN_STATE.getName()] =
                AnalyticsPage.CVS_NOT_LOGIN_STATE.getName()
            cvs_map[AnalyticsKey.CVS_REGISTRATION_STATE.getName()] =
                AnalyticsPage.CVS_REGISTRATION_STATE.getName()

        } else {
            cvs_map[AnalyticsKey.CVS_LOGIN_STATE.getName()] =
                AnalyticsPage.CVS_NOT_LOGIN_STATE.getName()
            cvs_map[AnalyticsKey.CVS_REGISTRATION_STATE.getName()] =
                AnalyticsPage.CVS_UN_REGISTRATION_STATE.getName()

        }

        cvs_map[AnalyticsKey.CVS_PLATFORM.getName()] = AnalyticsPage.CVS_PLATFORM.getName()
        cvs_map[AnalyticsKey.CVS_INTERACTION_DETAIL.getName()] =
            AnalyticsPage.CVS_RESET_PASSWORD_AL_UNLOCK_ACCOUNT.getName()
        cvs_map[AnalyticsKey.CVS_INTERACTIONS.getName()] =
            AnalyticsPage.FORM_COMPLETE_1.getName()

        AdobeAnalytics.trackAction(
            "CVS_RESET_PASSWORD_ACCOUNT_LOCKED_UNLOCK_ACCOUNT",
            cvs_map
        )
    }

    /**
     * Sent on every create-account tap, before either the native screen or the browser opens.
     */
    private fun trackCreateAccountClick() {
        val cvs_map = HashMap<String, String>()

        if (dao.isLoggedIn) {
            cvs_map[AnalyticsKey.CVS_LOGIN_STATE.getName()] =
                AnalyticsPage.CVS_LOGIN_STATE.getName()
            cvs_map[AnalyticsKey.CVS_REGISTRATION_STATE.getName()] =
                AnalyticsPage.CVS_REGISTRATION_STATE.getName()
        } else if (dao.isGuest) {
            cvs_map[AnalyticsKey.CVS_LOGIN_STATE.getName()] =
                AnalyticsPage.CVS_NOT_LOGIN_STATE.getName()
            cvs_map[AnalyticsKey.CVS_REGISTRATION_STATE.getName()] =
                AnalyticsPage.CVS_REGISTRATION_STATE.getName()

        } else {
            cvs_map[AnalyticsKey.CVS_LOGIN_STATE.getName()] =
                AnalyticsPage.CVS_NOT_LOGIN_STATE.getName()
            cvs_map[AnalyticsKey.CVS_REGISTRATION_STATE.getName()] =
                AnalyticsPage.CVS_UN_REGISTRATION_STATE.getName()

        }

        cvs_map[AnalyticsKey.CVS_PLATFORM.getName()] = AnalyticsPage.CVS_PLATFORM.getName()
        cvs_map[AnalyticsKey.CVS_INTERACTION_DETAIL.getName()] =
            AnalyticsPage.CVS_RESET_PASSWORD_CREATE_AN_ACCOUNT_CLICKED.getName()
        cvs_map[AnalyticsKey.CVS_INTERACTIONS.getName()] =
            AnalyticsPage.FORM_COMPLETE_1.getName()

        AdobeAnalytics.trackAction(
            AnalyticsEvent.RESET_PASSWORD_FORGOT_PASSWORD_CREATE_AN_ACCOUNT.getName(),
            cvs_map
        )
    }

    /**
     * Name of the user-validation trace. It is set in onContinueClick and read by both
     * user-validation callbacks.
     */
    var traceName = ""
    /**
     * Turns a Volley error into a dialog, and network errors get a fixed alert. For other errors,
     * the response body is decoded as UTF-8 JSON into ApiErrorResponseModel, tracked as a flow
     * error, then matched by statusCode; for "5001" the first fault error type is also checked. A
     * null error, or no body, makes Gson return null, so nothing is shown. Unmatched codes get a
     * technical-error dialog whose positive button opens the dialer and whose negative button only
     * dismisses.
     */
    private fun handleError(error: VolleyError?) {
        error?.apply {
            if (error is NetworkError) {
                DialogHelper.showAlert(
                    this@MFAUnlockResetFlowActivity,
                    getString(R.string.network_error_message), getString(R.string.network_error_title),
                    getString(R.string.ok)
                )

            } else {
                val json = error.networkResponse?.data?.toString(StandardCharsets.UTF_8)
                val gson = Gson()
                try {
                    val errorResponse = gson.fromJson(json, ApiErrorResponseModel::class.java)
                    errorResponse?.apply {
                        if (unlockAccount)
                            trackUnlockError(statusCode, statusDescription)
                        else
                            trackForgotError(statusCode, statusDescription)
                        // "7702" shows a two-button dialog. One button finishes this activity; the
                        // other starts a fresh instance in unlock mode and then finishes this one.
                        if (errorResponse.statusCode == "7702") {
                            trackLockedPageView()
                            DialogHelper.showPaddedConfirmDialog(
                                this@MFAUnlockResetFlowActivity,
                                getString(R.string.user_lock_error_message),
                                getString(R.string.user_lock_error_title),
                                getString(R.string.return_to_sign_in),
                                getString(R.string.unlock_my_account),
                                { dialog, which ->
                                    trackUnlockCloseClick()
                                    finish()
                                },
                                { dialog, which ->
                                    trackUnlockAccountClick()
                                    // The new instance is started before finish, so the unlock
                                    // form opens directly in place of the current screen.
                                    val intent= Intent(this@MFAUnlockResetFlowActivity,MFAUnlockResetFlowActivity::class.java)
                                    intent.putExtra("UNLOCK_ACCOUNT",true)
                                    startActivity(intent)
                                    finish()

                                })
                        } else if (errorResponse.statusCode == "7701" || errorResponse.statusCode == "7703") {

                            // "7701" and "7703" share one dialog built from the
                            // deactivated-account strings.
                            DialogHelper.showCallDialog(this@MFAUnlockResetFlowActivity,
                                    getString(R.string.account_unlock_deactivated_header_msg),
                                    getString(R.string.account_unlock_deactivated)
                                )
                        } else if (errorResponse.statusCode == "7700")
                            // "7700" shows the user-not-found alert with a close button.
                            DialogHelper.showAlert(
                                this@MFAUnlockResetFlowActivity,
                                getString(R.string.error_message_user_not_found),
                                getString(R.string.error_title_user_not_found),
                                getString(R.string.close)
                            )

                        else if (errorResponse.statusCode == "5001" && errorResponse.fault.errors?.get(
                                0
                            )?.type == "specialty.resetpasswordservice.USER_NOT_MATCH_UDB"
                            && !errorResponse.fault.errors.isNullOrEmpty()
                        ) {
                            // For "5001", the type of the first entry in fault.errors picks one of
                            // five literal messages. They cover a mismatched date of birth,
                            // attempts left, a temporary lock and an unmatched username.
                            showInfoDialog(
                                "This date of birth does not match our records. Check your date of birth and try again. ",
                                "We need you to check something")
                        } else if (errorResponse.statusCode == "5001" && errorResponse.fault.errors?.get(
                                0
                            )?.type == "specialty.errortypes.USER_VALIDATION_THIRD_ATTEMPT"
                            && !errorResponse.fault.errors.isNullOrEmpty()
                        ) {

                            showInfoDialog(
                                "You have two more attempts left before this account is locked for 30 minutes. Check your date of birth and try again.",
                                "This date of birth does not match our records"
                            )
                        } else if (errorResponse.statusCode == "5001" && errorResponse.fault.errors?.get(
                                0
                            )?.type == "specialty.errortypes.USER_VALIDATION_LAST_ATTEMPT"
                            && !errorResponse.fault.errors.isNullOrEmpty()
                        ) {
                            showInfoDialog(
                               "There is only one chance left before this account is locked for 30 minutes",
                                "Forgot date of birth ?"
                            )
                        } else if (errorResponse.statusCode == "5001" && errorResponse.fault.errors?.get(
                                0
                            )?.type == "specialty.errortypes.USER_VALIDATION_BLOCKED"
                            && !errorResponse.fault.errors.isNullOrEmpty()
                        ) {
                            showInfoDialog(
                                "Unfortunately, there were too many incorrect attempts. You can try again in 30 minutes.",
                                "Your account has been temporarily locked"
                            )
                        } else if (errorResponse.statusCode == "5001" && errorResponse.fault.errors?.get(
                                0
                            )?.type == "specialty.resetpasswordservice.USER_NOT_FOUND_UDB"
                            && !errorResponse.fault.errors.isNullOrEmpty()
                        ) {
                            showInfoDialog(
                                "This username/email does not match our records. Check your entry and try again",
                                "We need you to check something")
                        }
                        else
                            DialogHelper.showPaddedConfirmDialog(
                                this@MFAUnlockResetFlowActivity,
                                getString(R.string.technical_error_dialog_message),
                                getString(R.string.technical_error_dialog_title),

                                getString(R.string.call_number),getString(R.string.close),
                                { dialog, which ->
                                    startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:1-555-010-0100")))
                                },
                                { dialog, which->
                                } )
                    }
                } catch (ex: java.lang.Exception) {
                    // A malformed body, or any exception while choosing a dialog, is only logged.
                    // The callers have already hidden progress.
                    Log.e(TAG, "Parshing error")
                }
            }
        }
    }

    /**
     * Alert with a single close button. The first parameter is the body text and the second is the
     * title, the same order DialogHelper.showAlert receives in showTechnicalError.
     */
    private fun showInfoDialog(
        statusDescription: String,
        title: String
    ) {
        DialogHelper.showAlert(
            this@MFAUnlockResetFlowActivity,
            statusDescription, title,
            getString(R.string.close)
        )

    }

    /**
     * Screen name for the base activity. For example, it is "ACCNT: Account Unlock Screen 1" in
     * the unlock flow at screenIndex 0.
     */
    override fun getScreenName(): String {
        return getAccountTitle() + getScreenSuffix()
    }
}
