/*
 * Collects a new password and its confirmation, checks them locally, and posts a password-reset
 * request that carries the client state key received in the arguments. The host activity must
 * implement ResetPasswordNavigationListener, which shows and hides progress and is told when the
 * change succeeds. Lifecycle order matters: onCreateView binds the views, and onViewCreated then
 * reads arguments, obtains the request manager and data store, and wires listeners before any
 * click can reach them. A save validates, records analytics, starts a performance trace named in
 * traceName, and queues the request. Its two listeners close that trace, hide progress, and either
 * report success or show a dialog chosen by the server status code.
 */
package com.selvilor.specialtyrx.mvvm

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.android.volley.NetworkError
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.selvilor.specialtyrx.R
import com.selvilor.specialtyrx.SpecialtyRxApp
import com.selvilor.specialtyrx.api.models.response.ApiErrorResponseModel
import com.selvilor.specialtyrx.api.models.response.MFAResetPasswordResponseModal
import com.selvilor.specialtyrx.data.dao.AppDataStore
import com.selvilor.specialtyrx.ui.navigation.ResetPasswordNavigationListener
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputLayout
import com.google.gson.Gson
import com.google.gson.JsonParseException
import app.support.ErrorCodeParser
import app.validation.DialogHelper
import app.validation.DialogModel2
import app.validation.FieldValidator
import app.request.UserValidationRequest
import app.network3.VolleyRequestManager
import app.service.request.ResetPasswordJsonRequest
import analytics.AdobeAnalytics
import analytics.AnalyticsEvent
import analytics.AnalyticsKey
import analytics.AnalyticsPage
import analytics.PerformanceTracer
import java.nio.charset.StandardCharsets
import java.util.HashMap
import kotlin.jvm.internal.Ref

/**
 * Views, listeners and the data store are nullable and filled in during onCreateView and
 * onViewCreated, so the many !! dereferences below assume those callbacks have already run.
 */
class ResetPasswordInputFragment : Fragment() {

    /**
     * Read by every analytics method to choose login and registration state; it is set in
     * onViewCreated before trackPageLoad needs it.
     */
    private var userDao: AppDataStore? = null
    private var newPasswordLayout: TextInputLayout? = null
    private var confirmPasswordLayout: TextInputLayout? = null
    private var saveButton: MaterialButton? = null
    private var cancelButton: MaterialButton? = null

    /**
     * Set in onAttach to the host context; calls on it are null-safe, so progress and success
     * callbacks are skipped while detached.
     */
    private var navigationListener: ResetPasswordNavigationListener? = null
    /**
     * Supplies the xmlAdapter passed to each UserValidationRequest; it is assigned in
     * onViewCreated, so submitPasswordReset must not run before then.
     */
    private var queueProvider: VolleyRequestManager? = null

    /**
     * Comes from the FLOWTYPE argument and is passed through to the request unchanged.
     */
    private var unlockFlow: Boolean = false
    /**
     * Holds the trace name shared by the request start in onSaveClicked and the two response
     * callbacks, so all three address the same trace.
     */
    var traceName = ""

    /**
     * Created once per fragment and reused for every save, so every success response goes through
     * onSaveSuccess.
     */
    private val responseListener: Response.Listener<MFAResetPasswordResponseModal> =
        Response.Listener<MFAResetPasswordResponseModal> { it ->
            onSaveSuccess(
                it
            )
        }

    /**
     * Every failed save, network or server, goes through onSaveError.
     */
    private val errorListener: Response.ErrorListener =
        Response.ErrorListener() { volleyError ->
            onSaveError(
                volleyError
            )
        }

    /**
     * Passed to the password validators along with the typed text; it stays empty when the
     * argument is absent.
     */
    private var email: String = ""
    /**
     * Sent as the first field of ResetPasswordJsonRequest; it defaults to empty when the argument
     * is missing.
     */
    private var clientStateKey: String = ""

    /**
     * Picks a validator by comparing the layout with the two known fields, then shows or clears
     * that field's error from the result. A layout that matches neither field gets a null result
     * and is simply cleared.
     */
    private fun validateField(textInputLayout: TextInputLayout?) {
        val resultModel: DialogModel2? = when {
            textInputLayout == newPasswordLayout -> {
                // The new password is checked together with the user's email.
                FieldValidator.validatePassword(
                    requireActivity(),
                    textInputLayout?.editText!!.text.toString(),
                    this.email
                )
            }
            textInputLayout == confirmPasswordLayout -> {
                // The confirmation is checked against the current text of the new-password field,
                // so a later edit to the first field can make this check fail.
                FieldValidator.validateConfirmPassword(
                    requireActivity(),
                    textInputLayout?.editText!!.text.toString(),
                    newPasswordLayout?.editText!!.text.toString()
                )
            }
            else -> null
        }

        // A null result, or a result with enabled true, counts as valid; otherwise the model's
        // title becomes the inline error.
        if (resultModel == null || resultModel.enabled) {
            clearError(textInputLayout)
        } else {
            showError(textInputLayout, resultModel.title)
        }
    }

    /**
     * Turns a failed save into a user-facing dialog. Every branch calls requireActivity, so it
     * returns early when the fragment is no longer added. When there is no HTTP response, or the
     * body cannot be parsed, or it has no status code, no dialog is shown.
     */
    private fun handleVolleyError(volleyError: VolleyError?) {

        if (volleyError == null || !isAdded)
            return


        // Connectivity failures get a generic network alert and skip body parsing.
        if (volleyError is NetworkError) {
            DialogHelper.showAlert(
                requireActivity(),
                getString(R.string.network_error_message),
                getString(R.string.network_error_title),
                getString(R.string.ok)
            )
            return
        }


        volleyError.networkResponse?.let {
            // The raw body is decoded as UTF-8 and mapped to ApiErrorResponseModel; malformed JSON
            // yields null instead of throwing.
            val apiSystemErrorResponseModel = try {
                Gson().fromJson(
                    String(it.data, StandardCharsets.UTF_8),
                    ApiErrorResponseModel::class.java
                )
            } catch (parseError: JsonParseException) {
                null
            }

            if (apiSystemErrorResponseModel != null && apiSystemErrorResponseModel.statusCode != null) {
                // Analytics are sent only when both the code and the description are present; the
                // dialog below depends on the code alone.
                apiSystemErrorResponseModel.statusDescription?.let { desc ->
                    apiSystemErrorResponseModel.statusCode?.let { status ->
                        trackErrorAnalytics(
                            status,
                            desc
                        )
                    }
                }

                //Show account lock message
                if ("7701" == apiSystemErrorResponseModel.statusCode || "7702" == apiSystemErrorResponseModel.statusCode) {

                    // The positive button opens the unlock activity; the negative button does
                    // nothing beyond the dialog's own dismissal.
                    DialogHelper.showPaddedConfirmDialog(
                        requireActivity(),
                        getString(R.string.user_lock_error_message),
                        getString(R.string.user_lock_error_title),
                        getString(R.string.unlock_my_account),
                        getString(R.string.close),
                        { dialog, which -> openUnlockFlow(dialog, which) },
                        { dialog, which -> dismissDialog(dialog, which) }
                    )

                    //Show "user not found" error
                } else if ("7700" == apiSystemErrorResponseModel.statusCode) {
                    DialogHelper.showAlert(
                        requireActivity(),
                        getString(R.string.error_message_user_not_found),
                        getString(R.string.error_title_user_not_found),
                        getString(R.string.close)
                    )
                    //Show "password exists" error
                } else if ("5001" == apiSystemErrorResponseModel.statusCode) {
                    DialogHelper.showAlert(
                        requireActivity(),
                        getString(R.string.error_message_password_exist),
                        getString(R.string.error_title_password_exist),
                        getString(R.string.close)
                    )


                } else {
                    // Any other non-null status code falls through to this technical-error dialog,
                    // which offers to dial support.
                    DialogHelper.showPaddedConfirmDialog(
                        requireActivity(),
                        getString(R.string.technical_error_dialog_message),
                        getString(R.string.technical_error_dialog_title),
                        getString(R.string.call_number),
                        getString(R.string.close),
                        { dialog, which -> callSupportNumber(dialog, which) },
                        { dialog, which -> ignoreDialogClick(dialog, which) }
                    )
                }
            }
        }
    }

    /**
     * Starts the unlock activity with UNLOCK_ACCOUNT set to true; the dialog and button arguments
     * are unused and exist only to fit the click-listener shape.
     */
    fun openUnlockFlow(dialog: DialogInterface, which: Int) {
        val intent = Intent(requireActivity(), MFAUnlockResetFlowActivity::class.java)
        intent.putExtra("UNLOCK_ACCOUNT", true)
        startActivity(intent)
    }

    fun dismissDialog(dialog: DialogInterface, which: Int) {
        //no op
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in and leaves placing the call to the
     * user.
     */
    fun callSupportNumber(dialog: DialogInterface, which: Int) {
        val phone = "1-800-555-0100"
        val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phone"))
        startActivity(intent)
    }

    fun ignoreDialogClick(dialog: DialogInterface, which: Int) {
        //no op
    }

    /**
     * Clears the text and disables the error slot, which also removes the space it takes up; a
     * null layout throws here.
     */
    private fun clearError(inputLayout: TextInputLayout?) {
        inputLayout!!.error = ""
        inputLayout.isErrorEnabled = false
    }

    /**
     * Flips the shared flag, then switches the field between plain and masked text. With a fresh
     * BooleanRef (false), the first tap shows plain text and the second masks it again.
     */
    fun toggleConfirmPasswordVisibility(
        isPasswordVisible: Ref.BooleanRef,
        layout: TextInputLayout,
        t: View?
    ) {
        val currentlyVisible = isPasswordVisible.element
        isPasswordVisible.element = !currentlyVisible

        if (!currentlyVisible) {
            // --- Show password (plain text) ---
            layout.endIconContentDescription = getString(R.string.show)
            val editText = layout.editText
            editText?.transformationMethod = HideReturnsTransformationMethod.getInstance()
            // Changing the transformation method resets the cursor, so it is moved back to the end
            // of the text.
            editText?.setSelection(editText.text.length)
        } else {
            // --- Hide password ---
            layout.endIconContentDescription = getString(R.string.hide)
            val editText = layout.editText
            editText?.transformationMethod = PasswordTransformationMethod.getInstance()
            editText?.setSelection(editText.text.length)
        }
    }

    /**
     * Does the same as toggleConfirmPasswordVisibility but is wired to the new-password field with
     * its own flag.
     */
    fun togglePasswordVisibility(
        isPasswordVisible: Ref.BooleanRef,
        layout: TextInputLayout,
        t: View?
    ) {
        val currentlyVisible = isPasswordVisible.element
        isPasswordVisible.element = !currentlyVisible

        if (!currentlyVisible) {
            // --- Show password (plain text) ---
            layout.endIconContentDescription = getString(R.string.show)
            val editText = layout.editText
            editText?.transformationMethod = HideReturnsTransformationMethod.getInstance()
            editText?.setSelection(editText.text.length)
        } else {
            // --- Hide password ---
            layout.endIconContentDescription = getString(R.string.hide)
            val editText = layout.editText
            editText?.transformationMethod = PasswordTransformationMethod.getInstance()
            editText?.setSelection(editText.text.length)
        }
    }

    /**
     * Needs bindViews to have run first, because every view here is dereferenced with !!.
     */
    private fun setupListeners() {
        // Gaining focus clears the field's error and losing focus validates it, so errors appear
        // only after the user leaves the field.
        newPasswordLayout!!.editText!!.setOnFocusChangeListener { view, hasFocus ->
            onNewPasswordFocusChanged(
                view,
                hasFocus
            )
        }
        confirmPasswordLayout!!.editText!!.setOnFocusChangeListener { view, hasFocus ->
            onConfirmPasswordFocusChanged(
                view,
                hasFocus
            )
        }

        newPasswordLayout!!.editText!!.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                charSequence: CharSequence,
                i: Int,
                i1: Int,
                i2: Int
            ) {
            }

            // Any keystroke removes a shown error at once, so a stale message never sits next to
            // edited text.
            override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {
                clearError(newPasswordLayout)
            }

            override fun afterTextChanged(editable: Editable) {

            }
        })

        // Only the confirm field's own error is cleared here; an error on the new-password field
        // stays until that field is edited or refocused.
        confirmPasswordLayout!!.editText!!.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                charSequence: CharSequence,
                i: Int,
                i1: Int,
                i2: Int
            ) {
            }

            override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {
                clearError(confirmPasswordLayout)
            }

            override fun afterTextChanged(editable: Editable) {

            }
        })

        saveButton!!.setOnClickListener { view -> onSaveClicked(view) }
        cancelButton!!.setOnClickListener { view -> onCancelClicked(view) }
    }

    fun onNewPasswordFocusChanged(view: View, hasFocus: Boolean) {
        if (hasFocus) {
            clearError(newPasswordLayout)
        } else {
            validateField(newPasswordLayout)
        }
    }

    fun onConfirmPasswordFocusChanged(view: View, hasFocus: Boolean) {
        if (hasFocus) {
            clearError(confirmPasswordLayout)
        } else {
            validateField(confirmPasswordLayout)
        }
    }

    /**
     * Closes the page-load trace before validating, so it ends even when validation fails and no
     * request is sent.
     */
    fun onSaveClicked(view: View) {
        val newPassword = newPasswordLayout?.editText?.text.toString()
        val confPassword = confirmPasswordLayout?.editText?.text.toString()

        PerformanceTracer.getInstance().stopTrace("android_spec_mfa_resetpwd_pageload")

        // Validation failure stops here, with no analytics or request trace.
        if (!validatePasswords(newPassword, confPassword))
            return
        trackSaveAnalytics()
        // The trace is named after the request's endpoint suffix, and the callbacks use traceName
        // to find and close it.
        traceName = UserValidationRequest.URL_ENDPOINT_SUFFIX
        PerformanceTracer.getInstance().startTrace(traceName);
        // The confirmation text is sent as the new password.
        submitPasswordReset(this.clientStateKey, confPassword, unlockFlow)
    }

    /**
     * Shows progress before queueing; the listeners hide it again whichever way the request ends.
     */
    fun submitPasswordReset(
        clientStateKey: String,
        newPassword: String,
        isUnlockFlow: Boolean
    ) {
        navigationListener?.showProgress(true)
        val request = UserValidationRequest(
            queueProvider!!.xmlAdapter,
            Request.Method.POST,
            ResetPasswordJsonRequest(
                clientStateKey,
                newPassword
            ),
            MFAResetPasswordResponseModal::class.java,
            responseListener,
            errorListener,
            isUnlockFlow
        )
        // The request runs on the app-wide queue, and its result arrives later through
        // responseListener or errorListener.
        SpecialtyRxApp.getInstance().addToRequestQueue(request)
    }

    /**
     * Ends the page-load trace, records the cancel, then leaves the screen through the activity's
     * back handling.
     */
    fun onCancelClicked(cancelButton: View) {
        PerformanceTracer.getInstance().stopTrace("android_spec_mfa_resetpwd_pageload")
        trackCancelAnalytics()
        requireActivity().onBackPressed()
    }

    /**
     * Tags the request trace when it exists: ResponseCode comes from ErrorCodeParser, and
     * messageStatus from its description, or "Unknown Error" when the parser gives no description.
     * The trace is stopped even for a null error. Progress is hidden before the dialog logic runs.
     */
    fun onSaveError(e: VolleyError?) {
        var trace = PerformanceTracer.getInstance().getTrace(traceName)
        if(trace != null) {
            if (e != null) {
                var errorResponse = ErrorCodeParser.parse(e.message)
                if(errorResponse != null) {
                    trace!!.putAttribute("ResponseCode", Integer.toString(errorResponse.statusCode))
                }
                if(errorResponse?.statusDesc != null) {
                    trace!!.putAttribute("messageStatus", errorResponse?.statusDesc)
                }  else {
                    trace!!.putAttribute("messageStatus", "Unknown Error")
                }
            }
            PerformanceTracer.getInstance().stopTrace(traceName);
        }

        navigationListener?.showProgress(false)
        handleVolleyError(e)
    }

    /**
     * Marks the trace with ResponseCode "0000" and the server's description, then stops it.
     */
    fun onSaveSuccess(modal: MFAResetPasswordResponseModal) {
        var trace = PerformanceTracer.getInstance().getTrace(traceName)
        if(trace != null) {
            trace!!.putAttribute("ResponseCode", "0000")
            trace!!.putAttribute("messageStatus", modal.getStatusDesc())
            PerformanceTracer.getInstance().stopTrace(traceName);
        }

        navigationListener?.showProgress(false)
        // Only status code 0 tells the host that the password changed; any other code hides
        // progress and shows nothing more.
        if (modal.getStatusCode() == 0) {
            Log.d(TAG, "Response : " + modal.getStatusCode())
            navigationListener?.onPasswordChanged()


        }
    }

    /**
     * Sets the message and enables the error slot so the message is shown under the field.
     */
    private fun showError(inputLayout: TextInputLayout?, message: String?) {
        inputLayout!!.error = message
        inputLayout.isErrorEnabled = true
    }

    /**
     * Each field gets its own BooleanRef captured by its end-icon listener, so visibility state
     * persists across taps and starts hidden again whenever the view is recreated.
     */
    fun bindViews(rootView: View) {
        newPasswordLayout = rootView.findViewById(R.id.il_new_password)
        confirmPasswordLayout = rootView.findViewById(R.id.il_confirm_password)
        saveButton = rootView.findViewById(R.id.btn_save_password)
        cancelButton = rootView.findViewById(R.id.btn_cancel)

        // --- PASSWORD ---
        val passwordToggleEnable = Ref.BooleanRef()
        newPasswordLayout?.let { layout ->
            layout.setEndIconOnClickListener { t ->
                togglePasswordVisibility(passwordToggleEnable, layout, t)
            }
        }

        // --- CONFIRM PASSWORD ---
        val confirmPasswordToggleEnable = Ref.BooleanRef()
        confirmPasswordLayout?.let { layout ->
            layout.setEndIconOnClickListener { t ->
                toggleConfirmPasswordVisibility(confirmPasswordToggleEnable, layout, t)
            }
        }
    }

    /**
     * Runs both per-field checks first so inline errors appear, then makes one combined check that
     * decides the outcome. Only the combined result is returned, and an alert built from its
     * fields is shown when it fails.
     */
    fun validatePasswords(
        newPassword: String,
        confirmPassword: String
    ): Boolean {

        validateField(newPasswordLayout)
        validateField(confirmPasswordLayout)

        val resultModel =
            FieldValidator.validatePasswordFields(
                requireActivity(),
                newPassword,
                confirmPassword,
                email
            )
        if (!resultModel.enabled) {
            DialogHelper.showAlert(
                requireActivity(),
                resultModel.positiveText,
                resultModel.message,
                resultModel.negativeText
            )
        }
        return resultModel.enabled
    }

    // The host activity must implement the navigation listener
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The exception message is just the context's string form.
        if (context !is ResetPasswordNavigationListener) {
            throw RuntimeException(context.toString())
        }
        navigationListener = context
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The view is not attached to the container here; the fragment manager attaches it.
        val view = inflater.inflate(R.layout.fragment_reset_password_input, container, false)

        bindViews(view)

        return view
    }

    /**
     * A fresh page-load trace starts on every resume; Save and Cancel are the only places that
     * stop it.
     */
    override fun onResume() {
        super.onResume()
        PerformanceTracer.getInstance().startTrace("android_spec_mfa_resetpwd_pageload")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Arguments are read before the listeners are wired, so validation and requests see the
        // real email and key.
        readArguments(arguments)

        queueProvider = VolleyRequestManager.getInstance(context)
        // userDao must be assigned before trackPageLoad, which dereferences it with !!.
        userDao = AppDataStore.getInstance()

        setupListeners()


        trackPageLoad()
    }

    /**
     * A null bundle leaves the current values unchanged; missing keys fall back to an empty string
     * or false.
     */
    fun readArguments(args: Bundle?) {
        if (args != null) {
            this.email = args.getString("EMAIL", "");
            this.clientStateKey = args.getString("clientStateKey", "");
            this.unlockFlow = args.getBoolean("FLOWTYPE", false)
        }
    }

    /**
     * Login and registration state come from a three-way branch: logged in gives logged-in and
     * registered, registered only gives not-logged-in and registered, and otherwise not-logged-in
     * and unregistered. The event is recorded as an action.
     */
    fun trackCancelAnalytics() {
        val contextData: HashMap<String, String> = HashMap()
        if (this.userDao!!.isLoggedIn()) {
            contextData.put(
                AnalyticsKey.CVS_LOGIN_STATE.getName(),
                AnalyticsPage.CVS_LOGIN_STATE.getName()
            )
            contextData.put(
                AnalyticsKey.CVS_REGISTRATION_STATE.getName(),
                AnalyticsPage.CVS_REGISTRATION_STATE.getName()
            )
        } else if (this.userDao!!.isRegistered()) {
            contextData.put(
                AnalyticsKey.CVS_LOGIN_STATE.getName(),
                AnalyticsPage.CVS_NOT_LOGIN_STATE.getName()
            )
            contextData.put(
                AnalyticsKey.CVS_REGISTRATION_STATE.getName(),
                AnalyticsPage.CVS_REGISTRATION_STATE.getName()
            )
        } else {
            contextData.put(
                AnalyticsKey.CVS_LOGIN_STATE.getName(),
                AnalyticsPage.CVS_NOT_LOGIN_STATE.getName()
            )
            contextData.put(
                AnalyticsKey.CVS_REGISTRATION_STATE.getName(),
                AnalyticsPage.CVS_UN_REGISTRATION_STATE.getName()
            )
        }
        contextData.put(AnalyticsKey.CVS_PLATFORM.getName(), AnalyticsPage.CVS_PLATFORM.getName())
        contextData.put(
            AnalyticsKey.CVS_INTERACTION_DETAIL.getName(),
            AnalyticsPage.CVS_RESET_PASSWORD_CREATE_NEW_PASSWORD_CANCEL_CLICKED.getName()
        )
        contextData.put(AnalyticsKey.CVS_INTERACTIONS.getName(), AnalyticsPage.FORM_COMPLETE_1.getName())

        AdobeAnalytics.trackAction(
            AnalyticsEvent.RESET_PASSWORD_CREATE_NEW_PASSWORD_CANCEL.getName(),
            contextData
        )
    }

    /**
     * Uses the same state branches as trackCancelAnalytics, with the continue-clicked detail, and
     * is sent only after local validation has passed.
     */
    fun trackSaveAnalytics() {
        val contextData: HashMap<String, String> = HashMap()
        if (this.userDao!!.isLoggedIn()) {
            contextData.put(
                AnalyticsKey.CVS_LOGIN_STATE.getName(),
                AnalyticsPage.CVS_LOGIN_STATE.getName()
            )
            contextData.put(
                AnalyticsKey.CVS_REGISTRATION_STATE.getName(),
                AnalyticsPage.CVS_REGISTRATION_STATE.getName()
            )
        } else if (this.userDao!!.isRegistered()) {
            contextData.put(
                AnalyticsKey.CVS_LOGIN_STATE.getName(),
                AnalyticsPage.CVS_NOT_LOGIN_STATE.getName()
            )
            contextData.put(
                AnalyticsKey.CVS_REGISTRATION_STATE.getName(),
                AnalyticsPage.CVS_REGISTRATION_STATE.getName()
            )
        } else {
            contextData.put(
                AnalyticsKey.CVS_LOGIN_STATE.getName(),
                AnalyticsPage.CVS_NOT_LOGIN_STATE.getName()
            )
            contextData.put(
                AnalyticsKey.CVS_REGISTRATION_STATE.getName(),
                AnalyticsPage.CVS_UN_REGISTRATION_STATE.getName()
            )
        }
        contextData.put(AnalyticsKey.CVS_PLATFORM.getName(), AnalyticsPage.CVS_PLATFORM.getName())
        contextData.put(
            AnalyticsKey.CVS_INTERACTION_DETAIL.getName(),
            AnalyticsPage.CVS_RESET_PASSWORD_CREATE_NEW_PASSWORD_CONTINUE_CLICKED.getName()
        )
        contextData.put(AnalyticsKey.CVS_INTERACTIONS.getName(), AnalyticsPage.FORM_COMPLETE_1.getName())


        AdobeAnalytics.trackAction(
            AnalyticsEvent.RESET_PASSWORD_CREATE_NEW_PASSWORD_SAVE_PASSWORD.getName(),
            contextData
        )
    }

    /**
     * Uses the same state branches and is recorded as a state rather than an action.
     */
    fun trackErrorAnalytics(siteError: String, siteMessage: String) {
        val contextData: HashMap<String, String> = HashMap()
        if (this.userDao!!.isLoggedIn()) {
            contextData.put(
                AnalyticsKey.CVS_LOGIN_STATE.getName(),
                AnalyticsPage.CVS_LOGIN_STATE.getName()
            )
            contextData.put(
                AnalyticsKey.CVS_REGISTRATION_STATE.getName(),
                AnalyticsPage.CVS_REGISTRATION_STATE.getName()
            )
        } else if (this.userDao!!.isRegistered()) {
            contextData.put(
                AnalyticsKey.CVS_LOGIN_STATE.getName(),
                AnalyticsPage.CVS_NOT_LOGIN_STATE.getName()
            )
            contextData.put(
                AnalyticsKey.CVS_REGISTRATION_STATE.getName(),
                AnalyticsPage.CVS_REGISTRATION_STATE.getName()
            )
        } else {
            contextData.put(
                AnalyticsKey.CVS_LOGIN_STATE.getName(),
                AnalyticsPage.CVS_NOT_LOGIN_STATE.getName()
            )
            contextData.put(
                AnalyticsKey.CVS_REGISTRATION_STATE.getName(),
                AnalyticsPage.CVS_UN_REGISTRATION_STATE.getName()
            )
        }
        contextData.put(AnalyticsKey.CVS_PLATFORM.getName(), AnalyticsPage.CVS_PLATFORM.getName())
        contextData.put(
            AnalyticsKey.CVS_INTERACTION_DETAIL.getName(),
            AnalyticsPage.CVS_RESET_PASSWORD_CREATE_NEW_PASSWORD_ERROR.getName()
        )
        contextData.put(AnalyticsKey.CVS_INTERACTIONS.getName(), AnalyticsPage.FORM_COMPLETE_1.getName())
        contextData.put(
            AnalyticsKey.CVS_SITE_ERROR.getName(),
            AnalyticsPage.FORM_COMPLETE_1.getName()
        )
        // Code and description are joined with a colon; for example, status "5001" with
        // description "X" gives "5001:X".
        contextData.put(AnalyticsKey.CVS_SITE_MESSAGE.getName(),siteError + ":" + siteMessage)

        AdobeAnalytics.trackState(
            AnalyticsEvent.RESET_PASSWORD_CREATE_NEW_PASSWORD_ERROR.getName(),
            contextData
        )
    }

    /**
     * Records the page view; the page name and detail are fixed, and all four subsection keys get
     * the same value.
     */
    fun trackPageLoad() {
        val contextData: HashMap<String, String> = HashMap()

        contextData.put(
            AnalyticsKey.CVS_PAGE.getName(),
            AnalyticsPage.CVS_RESET_PASSWORD_CREATE_NEW_PASSWORD.getName()
        )

        if (this.userDao!!.isLoggedIn()) {
            contextData.put(
                AnalyticsKey.CVS_LOGIN_STATE.getName(),
                AnalyticsPage.CVS_LOGIN_STATE.getName()
            )
            contextData.put(
                AnalyticsKey.CVS_REGISTRATION_STATE.getName(),
                AnalyticsPage.CVS_REGISTRATION_STATE.getName()
            )
        } else if (this.userDao!!.isRegistered()) {
            contextData.put(
                AnalyticsKey.CVS_LOGIN_STATE.getName(),
                AnalyticsPage.CVS_NOT_LOGIN_STATE.getName()
            )
            contextData.put(
                AnalyticsKey.CVS_REGISTRATION_STATE.getName(),
                AnalyticsPage.CVS_REGISTRATION_STATE.getName()
            )
        } else {
            contextData.put(
                AnalyticsKey.CVS_LOGIN_STATE.getName(),
                AnalyticsPage.CVS_NOT_LOGIN_STATE.getName()
            )
            contextData.put(
                AnalyticsKey.CVS_REGISTRATION_STATE.getName(),
                AnalyticsPage.CVS_UN_REGISTRATION_STATE.getName()
            )
        }
        contextData.put(AnalyticsKey.CVS_PLATFORM.getName(), AnalyticsPage.CVS_PLATFORM.getName())
        contextData.put(
            AnalyticsKey.CVS_SUBSECTION1.getName(),
            AnalyticsPage.CVS_PLATFORM_PATIENTS.getName()
        )
        contextData.put(
            AnalyticsKey.CVS_SUBSECTION2.getName(),
            AnalyticsPage.CVS_PLATFORM_PATIENTS.getName()
        )
        contextData.put(
            AnalyticsKey.CVS_SUBSECTION3.getName(),
            AnalyticsPage.CVS_PLATFORM_PATIENTS.getName()
        )
        contextData.put(
            AnalyticsKey.CVS_SUBSECTION4.getName(),
            AnalyticsPage.CVS_PLATFORM_PATIENTS.getName()
        )
        contextData.put(
            AnalyticsKey.CVS_PAGE_DETAIL.getName(),
            AnalyticsPage.CVS_RESET_PASSWORD_CREATE_NEW_PASSWORD_PAGEDETAIL.getName()
        )

        AdobeAnalytics.trackState(
            AnalyticsEvent.RESET_PASSWORD_CREATE_NEW_PASSWORD.getName(),
            contextData
        )
    }

    companion object {
        /**
         * Used as the log tag when a save succeeds.
         */
        val TAG = ResetPasswordInputFragment::class.java.canonicalName

        // Factory method
        fun newInstance(): ResetPasswordInputFragment {
            // The fragment is created with no arguments bundle, so email, clientStateKey and
            // unlockFlow keep their defaults unless arguments are set before the view is created.
            return ResetPasswordInputFragment()
        }
    }
}
