/*
 * Runs the login screen's network flows and publishes their outcomes through three StateFlows. A
 * password login first fetches a guest token, then passes its browser fingerprint into the login
 * call; before the login result is published, a client-name lookup stores whether the user is an
 * FEP user. MFA code submission and biometric device authentication are separate entry points. The
 * login and MFA paths both write loginState, so a collector can see loading and failures from
 * either call there. Service failures from all three error paths are turned into the same
 * error-code and error-type pair by one shared mapping.
 */
package com.selvilor.specialtyrx.ui.activities.loginmodule

import android.util.Log
import android.util.Pair
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.obvitro.android.sdk.cvssdk.network.CvsSdkRetrofitThrowable
import com.selvilor.specialtyrx.R
import com.selvilor.specialtyrx.SpecialtyRxApp
import com.selvilor.specialtyrx.api.models.response.LoginResponse
import com.selvilor.specialtyrx.api.repository.login.LoginRepository
import com.selvilor.specialtyrx.api.repository.login.ServiceErrorModel
import com.selvilor.specialtyrx.api.repository.profile.ProfileRepository
import com.selvilor.specialtyrx.api.repository.profile.models.GetClientNameResponseModel
import com.selvilor.specialtyrx.api.repository.profile.models.PatientTypeI90RequestModel
import com.selvilor.specialtyrx.api.repository.touchid.TouchIDRepository
import com.selvilor.specialtyrx.api.repository.touchid.model.AuthenticateDeviceRequest
import com.selvilor.specialtyrx.api.repository.touchid.model.AuthenticateDeviceRequestData
import com.selvilor.specialtyrx.api.repository.touchid.model.AuthenticateDeviceRequestInput
import com.selvilor.specialtyrx.api.repository.touchid.model.AuthenticateDeviceResponse
import com.selvilor.specialtyrx.data.dao.AppDataStore
import com.selvilor.specialtyrx.ui.activities.loginmodule.helperUtils.DeviceUtils
import com.selvilor.specialtyrx.ui.activities.loginmodule.models.GuestTokenRequestData
import com.selvilor.specialtyrx.ui.activities.loginmodule.models.GuestTokenRequestModel
import com.selvilor.specialtyrx.ui.activities.loginmodule.models.LoginRequestData
import com.selvilor.specialtyrx.ui.activities.loginmodule.models.LoginRequestInput
import com.selvilor.specialtyrx.ui.activities.loginmodule.models.LoginRequestModel
import com.selvilor.specialtyrx.ui.activities.loginmodule.models.LoginResponseAdditionalData
import com.selvilor.specialtyrx.ui.activities.loginmodule.models.LoginResponseModel
import com.selvilor.specialtyrx.ui.activities.loginmodule.models.PatientProfileResponseModel
import com.selvilor.specialtyrx.ui.activities.loginmodule.models.SendMFATokenRequestData
import com.selvilor.specialtyrx.ui.activities.loginmodule.models.SendMFATokenRequestInput
import com.selvilor.specialtyrx.ui.activities.loginmodule.models.SendMFATokenRequestModel
import com.selvilor.specialtyrx.ui.activities.loginmodule.models.GuestTokenResponseModel
import com.selvilor.specialtyrx.utils.UiUtils
import com.google.gson.Gson
import dagger.hilt.android.lifecycle.HiltViewModel
import app.support.ApiHelper
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import retrofit2.HttpException

/**
 * Hilt supplies the three repositories. Each public entry point launches its own coroutine in
 * viewModelScope, so the work is cancelled when the ViewModel is cleared.
 */
@HiltViewModel
class LoginViewModel @Inject constructor(
    private val mfaRepository: LoginRepository,
    private val profileRepository: ProfileRepository,
    private val touchIdRepository: TouchIDRepository
) : ViewModel() {

    /**
     * Used here only to write the "key_fep_user" flag, from processClientName and from the catch
     * blocks of getClientName.
     */
    private val dao = AppDataStore.getInstance()
    private val TAG = LoginViewModel::class.java.canonicalName
    /**
     * Compared with equality to the client name of the first branding info, so any other spelling
     * or casing counts as a non-FEP user.
     */
    private val FEP_CLIENT_NAME: String = "FEP"

    /**
     * Starts as Empty. The private mutable flow is exposed as a read-only StateFlow, so only this
     * class changes it.
     */
    private val _loginState = MutableStateFlow<LoginState>(LoginState.Empty())
    val loginState: StateFlow<LoginState> = _loginState

    /**
     * Stays Empty until sendMFAToken gets a response with a body. Failed calls are reported on
     * loginState instead.
     */
    private val _mfaTokenState = MutableStateFlow<MFATokenState>(MFATokenState.Empty())
    val mfaTokenState: StateFlow<MFATokenState> = _mfaTokenState

    /**
     * Written only by invokeBiometricAuth, which sets no loading state first.
     */
    private val _bioAuthState = MutableStateFlow<BioMetricAuthState>(BioMetricAuthState.Empty())
    val bioAuthState: StateFlow<BioMetricAuthState> = _bioAuthState

    /**
     * These request values come from string resources through the application instance, once, when
     * the ViewModel is built.
     */
    private val apiKey = SpecialtyRxApp.getInstance().getString(R.string.apigee_consumer_key)
    private val clientId = SpecialtyRxApp.getInstance().getString(R.string.api_v2_client_id)
    private val route = SpecialtyRxApp.getInstance().getString(R.string.api_v2_route)
    private val channel = SpecialtyRxApp.getInstance().getString(R.string.api_v2_channel)

    private val flowNameLogin =
        SpecialtyRxApp.getInstance().getString(R.string.api_v2_req_param_flow_login)
    private val grantTypePassword =
        SpecialtyRxApp.getInstance().getString(R.string.api_v2_req_param_grant_type_password)
    private val grantTypeMfa =
        SpecialtyRxApp.getInstance().getString(R.string.api_v2_req_param_grant_type_mfa)
    private val lob = SpecialtyRxApp.getInstance().getString(R.string.api_v2_req_param_lob)

    /**
     * Called only from getGuestToken, after a guest token succeeds. fp is the guest token's bfp,
     * or an empty string when the response carries none.
     */
    private fun doLogin(
        clientFingerPrintId: String,
        browserFingerPrint: String,
        userName: String,
        password: String,
        fp: String,
    ) {
        // getGuestToken has already set Loading, so this assignment does not change what
        // collectors see.
        _loginState.value = LoginState.Loading()
        viewModelScope.launch {
            var response: Result<LoginResponseModel>
            try {
                val requestModel = LoginRequestModel(
                    LoginRequestData(
                        LoginRequestInput(
                            flowNameLogin,
                            grantTypePassword,
                            lob,
                            userName,
                            password,
                            browserFingerPrint,
                            fp
                        )
                    )
                )
                response = mfaRepository.doLogin(
                    requestModel, clientFingerPrintId, apiKey,
                    clientId, DeviceUtils.getAppName(), route
                )
                // This runs before processLoginResponse and is awaited, so Success or MFARequired
                // is not published until the client-name call finishes. It catches its own
                // exceptions, so a failure there never turns the login into an error.
                getClientName()
                processLoginResponse(response)
            }
            catch (e: HttpException) {
                // The HTTP status is compared as text. Only a status of exactly 5001 keeps its own
                // code; every other status is reported as "9999".
                if ("5001" == e.code().toString())
                    _loginState.value = LoginState.Error("5001","Exception: " + e.message())
                else
                    _loginState.value = LoginState.Error("9999", "Exception: " + e.message())
            } catch (e: Exception) {
                // This also catches exceptions thrown while the response is processed, for example
                // the cast or JSON parsing in processLoginResponse. Those are reported as "9999"
                // with the exception's text.
                _loginState.value = LoginState.Error("9999", "Exception: $e")
            }
        }
    }

    /**
     * With a null or blank error body, the model is built from the throwable's code and message
     * with a null fault. Otherwise Gson parses the body, and malformed JSON throws to the caller's
     * catch block.
     */
    private fun getServiceErrorModel(exception: CvsSdkRetrofitThrowable): ServiceErrorModel =
        if (exception.errorBodyJsonString.isNullOrBlank()) {
            ServiceErrorModel(
                exception.errorCode.toString(),
                exception.errorMessage,
                null
            )
        } else {
            Gson().fromJson(
                exception.errorBodyJsonString,
                ServiceErrorModel::class.java
            )
        }

    /**
     * Unlike getGuestToken, this sends the device's Android ID as the identifier. Any failure,
     * whether a failed Result or a thrown exception, becomes null, which the caller treats as an
     * error.
     */
    private suspend fun invokeGuestToken(): GuestTokenResponseModel? {
        Log.d(TAG, "invokeGuestToken: ")
        try {
            val request = GuestTokenRequestModel(
                GuestTokenRequestData()
            )
            val response = mfaRepository.getGuestToken(
                request,
                apiKey,
                UiUtils.getAndroidId(SpecialtyRxApp.getInstance()),
                channel
            )
            Log.d(TAG, "invokeGuestToken: response recieved: ${response.isSuccess}")
            return response.getOrNull()
        } catch (t: Throwable) {
            Log.e(TAG, "invokeGuestToken: guest token service failed", t)
            return null
        }
    }

    /**
     * Every outcome writes the flag. It is true only when the first branding info's client name
     * equals FEP, and a null anywhere in that chain or a failed Result writes false.
     */
    private fun processClientName(response: Result<GetClientNameResponseModel>) {
        if(response.isSuccess) {
            val clientName : String? =
                response.getOrNull()?.data?.getPatientV2?.brandingInfos?.firstOrNull()?.clientInfo?.clientName
            val isFepUser = clientName == FEP_CLIENT_NAME
            dao.putBoolean("key_fep_user", isFepUser)
        } else if(response.exceptionOrNull() != null) {
            dao.putBoolean("key_fep_user", false)
        }
    }

    /**
     * The outcome is chosen from data.response.responseStatusCode: "0000" gives Success, "0003"
     * gives MFARequired, and any other value gives an Error built from the top-level statusCode
     * and statusDescription. A successful Result with a null body changes nothing, so loginState
     * stays Loading.
     */
    private fun processLoginResponse(response: Result<LoginResponseModel>) {
        if (response.isSuccess) {
            response.getOrNull()?.let { loginResponseModel ->
                val responseStatusCode: String? =
                    loginResponseModel.data?.response?.responseStatusCode

                if (responseStatusCode == SUCCESSFUL_STATUS_CODE) {
                    _loginState.value = LoginState.Success(loginResponseModel)
                } else if (responseStatusCode == MFA_REQUIRED_STATUS_CODE) {
                    _loginState.value = LoginState.MFARequired(loginResponseModel)
                } else {
                    _loginState.value = LoginState.Error(
                        errorCode = loginResponseModel.statusCode,
                        errorType = loginResponseModel.statusDescription
                    )
                }
            }
        } else {
            response.exceptionOrNull()?.let {
                val serviceErrorModel = getServiceErrorModel(
                    it as CvsSdkRetrofitThrowable
                )
                // errorType is the first fault error's type when it is present. Otherwise it is
                // fault.type, and failing that "-" followed by statusDescription. Because the
                // elvis operator binds looser than +, a null fault with statusDescription "Bad
                // request" gives "-Bad request".
                val type = serviceErrorModel.fault?.errors?.get(0)?.type
                _loginState.value = LoginState.Error(
                    errorCode = serviceErrorModel.statusCode,
                    errorType = if (serviceErrorModel.fault == null || serviceErrorModel.fault?.errors == null || serviceErrorModel.fault?.errors?.get(
                            0
                        ) == null || type == null
                    ) serviceErrorModel.fault?.type
                        ?: "-" + serviceErrorModel.statusDescription else type,
                    errorContent = serviceErrorModel.statusDescription
                )
            }
        }
    }

    /**
     * Here "0000" is the only success code and publishes on mfaTokenState. Any other code resets
     * loginState to Empty and publishes the error on mfaTokenState. A failed Result reports on
     * loginState, so mfaTokenState stays Empty.
     */
    private fun processSendMFAResponse(response: Result<LoginResponseModel>) {
        if (response.isSuccess) {
            response.getOrNull()?.let { loginResponseModel ->
                val responseStatusCode: String? =
                    loginResponseModel.data?.response?.responseStatusCode

                if (responseStatusCode == SUCCESSFUL_STATUS_CODE) {
                    // loginState is left as Loading on this path, so collectors should read the
                    // MFA result from mfaTokenState.
                    _mfaTokenState.value = MFATokenState.Success(loginResponseModel)
                } else {
                    _loginState.value = LoginState.Empty()
                    _mfaTokenState.value = MFATokenState.Error(
                        errorCode = loginResponseModel.statusCode,
                        errorType = loginResponseModel.statusDescription
                    )
                }
            }
        } else {
            response.exceptionOrNull()?.let {
                val serviceErrorModel = getServiceErrorModel(
                    it as CvsSdkRetrofitThrowable
                )
                val type = serviceErrorModel.fault?.errors?.get(0)?.type
                // Uses the same errorType fallback as processLoginResponse: the first error's
                // type, then fault.type, then "-" plus statusDescription.
                _loginState.value = LoginState.Error(
                    errorCode = serviceErrorModel.statusCode,
                    errorType = if (serviceErrorModel.fault == null || serviceErrorModel.fault?.errors == null || serviceErrorModel.fault?.errors?.get(
                            0
                        ) == null || type == null
                    ) serviceErrorModel.fault?.type
                        ?: "-" + serviceErrorModel.statusDescription else type,
                    errorContent = serviceErrorModel.statusDescription
                )
            }
        }
    }

    /**
     * Builds a LoginResponse with code 0 and "Success", holding an encrypted-user object with one
     * fresh patient identifier. The first and last names are set only when additionalData is
     * non-null; otherwise a warning is logged and the names are left unset.
     */
    fun createLoginResponseFromAdditionalData(
        additionalData: LoginResponseAdditionalData?
    ): LoginResponse {
        val encrypt = LoginResponse.specialtyUserEnc().apply {
            addpatientIdentifierEnc(LoginResponse.specialtyUserEnc.patientIdentifierEnc())
        }
        return LoginResponse(0, "Success").apply {
            setSpecilityUserEnc(encrypt)
            additionalData?.let {
                setUserFirstAndLastName(Pair(additionalData.firstName, additionalData.lastName))
            } ?: Log.w(
                TAG,
                "createLoginResponseFromAdditionalData: Additional data was not available for the user"
            )
        }
    }

    /**
     * Retrieves the client name associated with the patient's profile.
     *
     * This function fetches the client name for a patient from the ProfileRepository
     * and passes the result to processClientName.
     */
    suspend fun getClientName() {
        // Any exception from building the request, reading the header or the repository call is
        // caught below and writes false, so the flag never keeps a value from an earlier user.
        try {
            val patientTypeI90RequestModel: PatientTypeI90RequestModel =
                ApiHelper.buildPatientTypeRequest()
            val response: Result<GetClientNameResponseModel> = profileRepository.getClientName(
                model = patientTypeI90RequestModel,
                apiKey = apiKey,
                clientId = clientId,
                authKey = ApiHelper.getBearerHeader()
            )
            processClientName(response)
        } catch (httpException: HttpException) {
            Log.e(TAG, "Exception in JSON", httpException)
            dao.putBoolean("key_fep_user", false)
        } catch (e: Exception) {
            Log.e(TAG, e.message, e)
            dao.putBoolean("key_fep_user", false)
        }
    }

    /**
     * The public entry point for password login. visitorId is sent both as the guest-token
     * identifier and later as the login's client fingerprint ID, so both calls carry the same
     * value.
     */
    fun getGuestToken(
        visitorId: String,
        browserFingerPrint: String,
        userName: String,
        password: String
    ) {
        _loginState.value = LoginState.Loading()
        viewModelScope.launch {
            try {
                val requestModel = GuestTokenRequestModel(data = GuestTokenRequestData())
                val response = mfaRepository.getGuestToken(
                    requestModel,
                    apiKey,
                    visitorId,
                    channel
                )
                // Only a successful guest token moves on to the login. A failure is mapped with
                // the same fault-type fallback used by processLoginResponse, and loginState never
                // reaches Success.
                if (response.isSuccess) {
                    // doLogin launches its own coroutine, so this coroutine ends once the login
                    // has been scheduled rather than when it completes.
                    doLogin(
                        clientFingerPrintId = visitorId,
                        browserFingerPrint = browserFingerPrint,
                        userName = userName,
                        password = password,
                        fp = response.getOrNull()?.data?.response?.bfp ?: ""
                    )
                } else {
                    response.exceptionOrNull()?.let {

                        val serviceErrorModel = getServiceErrorModel(
                            it as CvsSdkRetrofitThrowable
                        )

                        val type = serviceErrorModel.fault?.errors?.get(0)?.type

                        _loginState.value =
                            LoginState.Error(
                                errorCode = serviceErrorModel.statusCode,
                                errorType = if (serviceErrorModel.fault == null || serviceErrorModel.fault?.errors == null || serviceErrorModel.fault?.errors?.get(
                                        0
                                    ) == null || type == null
                                ) serviceErrorModel.fault?.type
                                    ?: "-" + serviceErrorModel.statusDescription else type,
                                errorContent = serviceErrorModel.statusDescription
                            )
                    }
                }
            } catch (e: HttpException) {
                // Unlike doLogin, an HTTP failure here does not keep its status code; both catch
                // blocks report "9999" with the exception's text.
                _loginState.value = LoginState.Error("9999", "Exception: $e")
            } catch (e: Exception) {
                _loginState.value = LoginState.Error("9999", "Exception: $e")
            }
        }
    }

    /**
     * The caller's request is sent with its browserFingerPrint replaced by the bfp from a fresh
     * guest token. Every failure path publishes BioMetricAuthState.Error with its default empty
     * content, so collectors cannot tell the causes apart.
     */
    fun invokeBiometricAuth(request: AuthenticateDeviceRequestInput) {
        Log.d(TAG, "invokeBiometricAuth: ")
        viewModelScope.launch {
            val guestToken = invokeGuestToken()
            if (guestToken == null) {
                _bioAuthState.value = BioMetricAuthState.Error()
                return@launch
            }
            try {
                // This local value shadows the field of the same name, which is read from the same
                // resource.
                val apiKey = SpecialtyRxApp.getInstance().getString(R.string.apigee_consumer_key)
                val requestModelWithGuestToken = AuthenticateDeviceRequest(
                    AuthenticateDeviceRequestData(
                        request.copy(
                            browserFingerPrint = guestToken.data.response.bfp,
                        )
                    )
                )
                val response = touchIdRepository.authenticateDevice(
                    requestModelWithGuestToken,
                    apiKey
                )
                val body = response.getOrNull()
                Log.d(TAG, "invokeBiometricAuth: received biometric auth response: ${body != null}")
                // A failed Result gives a null body, so it yields Error rather than throwing into
                // the catch block below.
                _bioAuthState.value = if (body == null) {
                    BioMetricAuthState.Error()
                } else {
                    BioMetricAuthState.Success(body)
                }
            } catch (t: Throwable) {
                Log.e(TAG, "invokeBiometricAuth: failed to fetch biometric auth response", t)
                _bioAuthState.value = BioMetricAuthState.Error()
            }
        }

    }

    fun sendMFAToken(
        mfaToken: String,
        deviceId: String
    ) {
        // sendMFAToken reports loading and exceptions on loginState. A response with a body
        // reaches mfaTokenState.
        _mfaTokenState.value = MFATokenState.Empty()
        _loginState.value = LoginState.Loading()
        viewModelScope.launch {
            try {
                // The user's code goes in as authCode with the MFA grant type, while deviceId,
                // apiKey, clientId and route are passed to the repository separately.
                val requestModel = SendMFATokenRequestModel(
                    data = SendMFATokenRequestData(
                        SendMFATokenRequestInput(
                            flowName = flowNameLogin,
                            grantType = grantTypeMfa,
                            lob = lob,
                            authCode = mfaToken
                        )
                    )
                )
                val response = mfaRepository.sendMFAToken(
                    requestModel,
                    deviceId,
                    apiKey,
                    clientId,
                    route
                )
                processSendMFAResponse(response)
            } catch (e: HttpException) {
                _loginState.value = LoginState.Error("9999", "Exception: " + e.message())
            } catch (e: Exception) {
                _loginState.value = LoginState.Error("9999", "Exception: $e")
            }
        }
    }

    /**
     * Loading always carries true by default, and Empty carries a null model unless one is given.
     * Error keeps the service's code and type, with content defaulting to an empty string.
     */
    sealed class LoginState {
        data class Loading(val loading: Boolean = true) : LoginState()
        data class Empty(val empty: LoginResponseModel? = null) : LoginState()
        data class Success(val data: LoginResponseModel) : LoginState()
        data class MFARequired(val data: LoginResponseModel) : LoginState()

        data class Error(
            val errorCode: String,
            val errorType: String,
            val errorContent: String? = ""
        ) : LoginState()
    }

    /**
     * Error is published only by processSendMFAResponse, for a response body whose status is not
     * "0000".
     */
    sealed class MFATokenState {
        data class Empty(val empty: PatientProfileResponseModel? = null) : MFATokenState()
        data class Success(val data: LoginResponseModel) : MFATokenState()

        data class Error(
            val errorCode: String,
            val errorType: String,
            val errorContent: String? = ""
        ) : MFATokenState()
    }

    /**
     * Empty is the initial value. Success wraps the authenticate-device response body, and Error
     * is always created with its default content.
     */
    sealed class BioMetricAuthState {
        data class Empty(val nothing : String = "") : BioMetricAuthState()
        data class Success(val response : AuthenticateDeviceResponse) : BioMetricAuthState()

        data class Error(val errorContent: String? = "") : BioMetricAuthState()
    }

    companion object {
        /**
         * Both codes are matched against data.response.responseStatusCode, not the top-level
         * statusCode that the error states carry.
         */
        private const val SUCCESSFUL_STATUS_CODE = "0000"
        private const val MFA_REQUIRED_STATUS_CODE = "0003"
    }
}
