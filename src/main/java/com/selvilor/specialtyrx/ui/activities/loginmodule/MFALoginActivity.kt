package com.selvilor.specialtyrx.ui.activities.loginmodule

import android.app.Activity
import android.content.Intent
import android.hardware.fingerprint.FingerprintManager
import android.os.Bundle
import android.os.CancellationSignal
import android.provider.Settings
import android.text.InputType
import android.text.TextUtils
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import app.validation.DialogHelper
import com.google.gson.Gson
import com.selvilor.specialtyrx.R
import com.selvilor.specialtyrx.SpecialtyRxApp
import com.selvilor.specialtyrx.api.repository.touchid.model.AuthenticateDeviceRequestInput
import com.selvilor.specialtyrx.data.dao.AppDataStore
import com.selvilor.specialtyrx.mvvm.MFAUnlockResetFlowActivity
import com.selvilor.specialtyrx.ui.activities.loginmodule.helperUtils.JsonUtils
import com.selvilor.specialtyrx.ui.activities.loginmodule.models.BrowserFingerPrintModel
import com.selvilor.specialtyrx.ui.activities.loginmodule.models.ClientCharacteristics
import com.selvilor.specialtyrx.ui.activities.loginmodule.models.LoginResponseAdditionalData
import com.selvilor.specialtyrx.ui.activities.otpmodule.OtpActivity
import com.selvilor.specialtyrx.ui.activities.registration.NewRegistrationActivity
import com.selvilor.specialtyrx.ui.dialogs.EnrollFingerprintDialog
import com.selvilor.specialtyrx.ui.dialogs.FingerprintFailedDialog
import com.selvilor.specialtyrx.ui.dialogs.FingerprintNotStoredDialog
import com.selvilor.specialtyrx.utils.ActivityUtils
import com.selvilor.specialtyrx.utils.UiUtils
import dagger.hilt.android.AndroidEntryPoint
import enrollment.EnrollmentUseCase
import javax.inject.Inject
import kotlinx.coroutines.launch
import ui.login.ActivityLoginBinding

/**
 * Sign-in screen. Password sign-in runs guest token, login and, on status "0003", the one-time
 * code (OtpActivity) followed by sendMFAToken. An enrolled device can sign in with a fingerprint
 * instead. Every successful path stores the session and returns to home (or the deep link's page).
 */
@AndroidEntryPoint
class MFALoginActivity : Hilt_MFALoginActivity(), FingerprintNotStoredDialog.FingerPrintListener {

    @Inject
    lateinit var enrollmentUseCase: EnrollmentUseCase

    lateinit var binding: ActivityLoginBinding
    lateinit var loginViewModel: LoginViewModel

    private val dataStore: AppDataStore by lazy { AppDataStore.getInstance() }
    private var passwordVisible = false
    private var fingerprintCancel: CancellationSignal? = null

    private val otpLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            val mfaToken = result.data?.getStringExtra(EXTRA_MFA_TOKEN)
            if (result.resultCode == Activity.RESULT_OK && !mfaToken.isNullOrEmpty()) {
                loginViewModel.sendMFAToken(mfaToken, deviceId())
            } else {
                showProgress(false)
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        binding = ActivityLoginBinding.bind(findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0))
        loginViewModel = ViewModelProvider(this).get(LoginViewModel::class.java)
        binding.toolbar.title = getString(R.string.login_title)

        val rememberedEmail = dataStore.getString(KEY_REMEMBERED_EMAIL)
        binding.loginRememberMe.isChecked = dataStore.getBoolean(KEY_REMEMBER_ME, false)
        if (binding.loginRememberMe.isChecked) binding.loginEmail.setText(rememberedEmail)
        intent.getStringExtra("EMAIL")?.let { binding.loginEmail.setText(it) }
        if (intent.getBooleanExtra("RESET", false)) {
            binding.loginFormHeader.setText(R.string.login_header_after_reset)
        }

        binding.loginPasswordVisibilityButton.setOnClickListener { togglePasswordVisibility() }
        binding.emailSignInButton.setOnClickListener { signIn() }
        binding.loginForgotPassword.setOnClickListener {
            startActivity(
                Intent(this, MFAUnlockResetFlowActivity::class.java).putExtra("UNLOCK_ACCOUNT", false)
            )
        }
        binding.includeFooter.txtCreateAccount.setOnClickListener {
            startActivity(Intent(this, NewRegistrationActivity::class.java))
        }
        setUpFingerprint()
        observeStates()
    }

    override fun onResume() {
        super.onResume()
        if (EnrollmentUseCase.isEnrolled() && hasEnrolledFingerprints()) listenForFingerprint()
    }

    override fun onPause() {
        fingerprintCancel?.cancel()
        fingerprintCancel = null
        super.onPause()
    }

    private fun togglePasswordVisibility() {
        passwordVisible = !passwordVisible
        binding.loginPassword.inputType = InputType.TYPE_CLASS_TEXT or
            if (passwordVisible) InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
            else InputType.TYPE_TEXT_VARIATION_PASSWORD
        binding.loginPasswordVisibilityButton.setText(
            if (passwordVisible) R.string.login_hide_password else R.string.login_show_password
        )
        binding.loginPassword.setSelection(binding.loginPassword.text.length)
    }

    /** Empty fields are refused here with the app's error; otherwise the guest token call starts. */
    private fun signIn() {
        val email = binding.loginEmail.text.toString().trim()
        val password = binding.loginPassword.text.toString()
        when {
            TextUtils.isEmpty(email) -> showOkErrorDialog(getString(R.string.login_error_empty_email))
            TextUtils.isEmpty(password) -> showOkErrorDialog(getString(R.string.login_error_empty_password))
            else -> loginViewModel.getGuestToken(deviceId(), browserFingerPrint(), email, password)
        }
    }

    private fun observeStates() {
        lifecycleScope.launch {
            loginViewModel.loginState.collect { state ->
                when (state) {
                    is LoginViewModel.LoginState.Loading -> showProgress(true)
                    is LoginViewModel.LoginState.Success -> state.data.data?.response.let {
                        onSignedIn(it?.token?.accessToken, it?.additionalData, true)
                    }
                    is LoginViewModel.LoginState.MFARequired -> startOneTimeCode(state)
                    is LoginViewModel.LoginState.Error -> showLoginError(state.errorCode)
                    is LoginViewModel.LoginState.Empty -> Unit
                }
            }
        }
        lifecycleScope.launch {
            loginViewModel.mfaTokenState.collect { state ->
                when (state) {
                    is LoginViewModel.MFATokenState.Success -> state.data.data?.response.let {
                        onSignedIn(it?.token?.accessToken, it?.additionalData, true)
                    }
                    is LoginViewModel.MFATokenState.Error -> showLoginError(state.errorCode)
                    is LoginViewModel.MFATokenState.Empty -> Unit
                }
            }
        }
        lifecycleScope.launch {
            loginViewModel.bioAuthState.collect { state ->
                when (state) {
                    is LoginViewModel.BioMetricAuthState.Success -> state.response.data?.response.let {
                        // A reply without a token is a refused device, like an error.
                        if (it?.token?.accessToken.isNullOrEmpty()) showFingerprintFailed()
                        else onSignedIn(it?.token?.accessToken, it?.additionalData, false)
                    }
                    is LoginViewModel.BioMetricAuthState.Error -> showFingerprintFailed()
                    is LoginViewModel.BioMetricAuthState.Empty -> Unit
                }
            }
        }
    }

    private fun showFingerprintFailed() {
        showProgress(false)
        FingerprintFailedDialog().show(fragmentManager, DIALOG_TAG)
    }

    private fun startOneTimeCode(state: LoginViewModel.LoginState.MFARequired) {
        val response = state.data.data?.response
        val intent = Intent(this, OtpActivity::class.java)
            .putExtra(EXTRA_MFA_OTP_SESSION_KEY, response?.mfaOTPSessionKey ?: "")
            .putExtra(EXTRA_MASKED_EMAIL, response?.getMaskedEmail() ?: "")
            .putExtra(EXTRA_MASKED_PHONE_NUMBER, response?.getMaskedPhoneNumber() ?: "")
        otpLauncher.launch(intent)
    }

    /** A locked account ("0005") gets the lock dialog with its unlock button, server or transport failures
     *  ("9999") the service message; any other code is a rejected sign-in. */
    private fun showLoginError(errorCode: String) {
        showProgress(false)
        if (errorCode == "0005") DialogHelper.showErrorDialog(this, getString(R.string.user_lock_error_title),
            getString(R.string.user_lock_error_message), true, true, false)
        else showOkErrorDialog(
            getString(
                if (errorCode == "9999") R.string.login_error_service
                else R.string.login_error_invalid_credentials
            )
        )
    }

    private fun onSignedIn(
        accessToken: String?,
        additionalData: LoginResponseAdditionalData?,
        withPassword: Boolean
    ) {
        val token = accessToken ?: ""
        dataStore.setAccessToken(token)
        dataStore.setToken(token)
        // The session's token is refreshed through the MFA service (TokenRefreshService hands it
        // to home's fetchRefreshToken); the sign-in counts as the first refresh.
        dataStore.setMfaEnabled(true)
        dataStore.setMfaPending(true)
        dataStore.markRefreshed()
        if (withPassword) {
            val remember = binding.loginRememberMe.isChecked
            dataStore.putBoolean(KEY_REMEMBER_ME, remember)
            dataStore.putString(KEY_REMEMBERED_EMAIL, if (remember) binding.loginEmail.text.toString().trim() else "")
            // the account screens show and lock the signed-in e-mail under this name
            dataStore.putString("key_user_name", binding.loginEmail.text.toString().trim())
        }
        // home's sign-out reads how the user signed in; the menu and account screens read the first name
        dataStore.putBoolean("touch_login", !withPassword)
        getSharedPreferences("USERNAME_FIRST", MODE_PRIVATE).edit().putString("firstName", additionalData?.firstName).apply()
        val app = SpecialtyRxApp.getInstance()
        app.setLoginAdditionalData(additionalData)
        app.setLoginResponse(loginViewModel.createLoginResponseFromAdditionalData(additionalData))
        app.setSessionActive(true)
        app.resetSessionTimer(1)

        if (withPassword && binding.fingerprintToggle.isChecked && !EnrollmentUseCase.isEnrolled()) {
            lifecycleScope.launch {
                enrollmentUseCase.enrollDevice(deviceId())
                goHome()
            }
        } else {
            goHome()
        }
    }

    private fun goHome() {
        showProgress(false)
        when (intent.action) {
            "deeplink_refill" -> ActivityUtils.refillWithLocation(this)
            "deeplink_pay" -> ActivityUtils.startMakePayment(this)
            "secure_message_deeplink" -> ActivityUtils.launchSecureChat(this)
            else -> ActivityUtils.openHomePage(this)
        }
        finish()
    }

    private fun setUpFingerprint() {
        val manager = fingerprintManager()
        binding.fingerprintLayout.visibility =
            if (manager != null && manager.isHardwareDetected) android.view.View.VISIBLE else android.view.View.GONE
        binding.fingerprintToggle.isChecked = EnrollmentUseCase.isEnrolled()
        // A click (not a checked-state listener) so the dialogs can set the toggle back.
        binding.fingerprintToggle.setOnClickListener {
            if (!binding.fingerprintToggle.isChecked) {
                enrollmentUseCase.unenroll()
            } else if (!hasEnrolledFingerprints()) {
                FingerprintNotStoredDialog().also { it.setListener(this) }.show(fragmentManager, DIALOG_TAG)
            } else {
                EnrollFingerprintDialog().show(fragmentManager, DIALOG_TAG)
            }
        }
    }

    @Suppress("DEPRECATION")
    private fun listenForFingerprint() {
        val manager = fingerprintManager() ?: return
        binding.fingerprintText.setText(R.string.login_fingerprint_touch_sensor)
        fingerprintCancel = CancellationSignal()
        manager.authenticate(null, fingerprintCancel, 0, object : FingerprintManager.AuthenticationCallback() {
            override fun onAuthenticationSucceeded(result: FingerprintManager.AuthenticationResult?) {
                showProgress(true)
                loginViewModel.invokeBiometricAuth(
                    AuthenticateDeviceRequestInput(deviceId = EnrollmentUseCase.enrolledDeviceId())
                )
            }

            override fun onAuthenticationFailed() {
                showFingerprintFailed()
            }
        }, null)
    }

    @Suppress("DEPRECATION")
    private fun fingerprintManager(): FingerprintManager? = getSystemService(FingerprintManager::class.java)

    @Suppress("DEPRECATION")
    private fun hasEnrolledFingerprints(): Boolean = fingerprintManager()?.hasEnrolledFingerprints() == true

    override fun onRegisterClick() {
        startActivity(Intent(Settings.ACTION_SECURITY_SETTINGS))
    }

    /** The device's Android ID: the visitor id and client fingerprint id of the login calls. */
    private fun deviceId(): String = UiUtils.getAndroidId(this)

    private fun browserFingerPrint(): String = JsonUtils.getJsonEncodeString(
        Gson().toJson(BrowserFingerPrintModel(ClientCharacteristics(AppDataStore.getDeviceId(this))))
    )

    companion object {
        const val EXTRA_MFA_OTP_SESSION_KEY = "EXTRA_OTP_SESSION_KEY"
        const val EXTRA_MASKED_EMAIL = "EXTRA_MASKED_EMAIL"
        const val EXTRA_MASKED_PHONE_NUMBER = "EXTRA_MASKED_PHONE_NUMBER"
        const val EXTRA_MFA_TOKEN = "RESULT_CODE_MFA_TOKEN"
        const val KEY_REMEMBER_ME = "remember_me"
        const val KEY_REMEMBERED_EMAIL = "key_remembered_email"
        private const val DIALOG_TAG = "myFragment"
    }
}
