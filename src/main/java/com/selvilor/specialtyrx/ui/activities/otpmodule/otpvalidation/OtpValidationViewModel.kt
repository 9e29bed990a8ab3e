package com.selvilor.specialtyrx.ui.activities.otpmodule.otpvalidation

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.selvilor.specialtyrx.api.repository.otp.OtpRepository
import com.selvilor.specialtyrx.api.repository.otp.models.ValidateOtpInput
import com.selvilor.specialtyrx.api.repository.otp.models.ValidateOtpRequestData
import com.selvilor.specialtyrx.api.repository.otp.models.ValidateOtpRequestModel
import com.selvilor.specialtyrx.api.repository.otp.models.ValidateOtpResponseData
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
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
    val state: StateFlow<UiState> = mutableState

    fun validateOtp(
        mfaOTPSessionKey: String,
        otpValue: String,
        clientFingerPrintId: String
    ) {
        // Set before launching so observers see Loading before the request starts.
        mutableState.value = UiState.Loading

        // viewModelScope cancels this once the ViewModel is cleared, so no state is written after
        // that.
        viewModelScope.launch {
            val request = ValidateOtpRequestModel(
                data = ValidateOtpRequestData(
                    input = ValidateOtpInput(
                        mfaOTPSessionKey = mfaOTPSessionKey,
                        otp = otpValue
                    )
                )
            )

            // No bearer token is sent here, only the fingerprint id. Error can hold a null
            // message.
            otpRepository.validateOtp(
                requestModel = request,
                fingerprintId = clientFingerPrintId
            ).onSuccess { response ->
                mutableState.value = UiState.Success(response?.data)
            }.onFailure { error ->
                mutableState.value = UiState.Error(error.message)
            }
        }
    }

    /**
     * Allows a repeated identical result to be emitted again, since StateFlow skips equal values.
     */
    fun reset() {
        mutableState.value = UiState.Idle
    }
}
