package com.selvilor.specialtyrx.ui.activities.otpmodule.otpvalidation

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.gson.Gson
import com.obvitro.android.sdk.cvssdk.network.CvsSdkRetrofitThrowable
import com.selvilor.specialtyrx.api.repository.otp.OtpRepository
import com.selvilor.specialtyrx.api.repository.otp.models.ValidateOtpInput
import com.selvilor.specialtyrx.api.repository.otp.models.ValidateOtpRequestData
import com.selvilor.specialtyrx.api.repository.otp.models.ValidateOtpRequestModel
import com.selvilor.specialtyrx.api.repository.otp.models.ValidateOtpResponseData
import com.selvilor.specialtyrx.api.repository.otp.models.ValidateOtpResponseModel
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class OtpValidationViewModel @Inject constructor(
    private val otpRepository: OtpRepository
) : ViewModel() {

    sealed class UiState {
        object Idle : UiState()
        object Loading : UiState()
        data class Success(val data: ValidateOtpResponseData?) : UiState()
        data class Error(val message: String?) : UiState()
    }

    private val mutableState = MutableStateFlow<UiState>(UiState.Idle)
    val uiState: StateFlow<UiState> = mutableState

    private var requestJob: Job? = null

    fun validateOtp(
        mfaOTPSessionKey: String,
        otpCode: String,
        clientFingerPrintId: String
    ) {
        // A blank or short code is not sent: the Error without a message shows the app's own text.
        if (otpCode.length < OTP_LENGTH) {
            mutableState.value = UiState.Error(null)
            return
        }
        // Set before launching so observers see Loading before the request starts.
        mutableState.value = UiState.Loading

        // viewModelScope cancels this once the ViewModel is cleared, so no state is written after
        // that.
        requestJob = viewModelScope.launch {
            val request = ValidateOtpRequestModel(
                data = ValidateOtpRequestData(
                    validateOtpInput = ValidateOtpInput(
                        mfaOTPSessionKey = mfaOTPSessionKey,
                        otp = otpCode
                    )
                )
            )

            // No bearer token is sent here, only the fingerprint id.
            otpRepository.validateOtp(
                model = request,
                clientFingerPrintId = clientFingerPrintId
            ).also {
                // A request dropped by cancelRequest writes no state.
                ensureActive()
            }.onSuccess { response ->
                mutableState.value = UiState.Success(response?.data)
            }.onFailure { error ->
                // A refused code comes back as an HTTP error whose body carries the server's
                // status description; without one, the failure's own message is shown.
                val answer = (error as? CvsSdkRetrofitThrowable)?.errorBodyJsonString?.let { body ->
                    runCatching {
                        Gson().fromJson(body, ValidateOtpResponseModel::class.java)?.statusDescription
                    }.getOrNull()
                }
                mutableState.value = UiState.Error(answer ?: error.message)
            }
        }
    }

    /**
     * The progress dialog was dismissed: the running request is dropped and the form comes back.
     */
    fun cancelRequest() {
        requestJob?.cancel()
        mutableState.value = UiState.Idle
    }

    /**
     * Allows a repeated identical result to be emitted again, since StateFlow skips equal values.
     */
    fun reset() {
        mutableState.value = UiState.Idle
    }

    companion object {
        const val OTP_LENGTH = 6
    }
}
