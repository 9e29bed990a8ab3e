/*
 * Runs one request for a one-time code and publishes its progress as UiState through uiState.
 * generateOtp sets Loading, then in viewModelScope builds the nested request and calls the
 * repository with a bearer header and the fingerprint id, ending in Success or Error. The launched
 * job is kept so that onLoadingDismissed can cancel it and switch to NavigateBack, and reset puts
 * the state back to Initial.
 */
package com.selvilor.specialtyrx.ui.activities.otpmodule.otpgeneration

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.support.ApiHelper
import com.selvilor.specialtyrx.api.repository.otp.OtpRepository
import com.selvilor.specialtyrx.api.repository.otp.models.GenerateOtpInput
import com.selvilor.specialtyrx.api.repository.otp.models.GenerateOtpRequestData
import com.selvilor.specialtyrx.api.repository.otp.models.GenerateOtpRequestModel
import com.selvilor.specialtyrx.api.repository.otp.models.GenerateOtpResponseData
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class OtpGenerationViewModel @Inject constructor(
    private val otpRepository: OtpRepository
) : ViewModel() {

    /**
     * Initial is both the starting value and what reset writes; only onLoadingDismissed writes
     * NavigateBack.
     */
    sealed class UiState {
        object Initial : UiState()
        object Loading : UiState()
        data class Success(val data: GenerateOtpResponseData?) : UiState()
        data class Error(val message: String?) : UiState()
        object NavigateBack : UiState()
    }

    private val mutableState = MutableStateFlow<UiState>(UiState.Initial)
    val uiState: StateFlow<UiState> = mutableState

    /**
     * Only the most recently launched job is kept, so onLoadingDismissed cancels that one.
     */
    private var requestJob: Job? = null

    fun generateOtp(
        mfaOTPSessionKey: String,
        otpType: String,
        clientFingerPrintId: String
    ) {
        // Set at once, before the coroutine runs, so observers see Loading even before the
        // repository call starts.
        mutableState.value = UiState.Loading

        requestJob = viewModelScope.launch {
            val request = GenerateOtpRequestModel(
                data = GenerateOtpRequestData(
                    generateOtpInput = GenerateOtpInput(
                        mfaOTPSessionKey = mfaOTPSessionKey,
                        communicationChannelType = otpType
                    )
                )
            )

            // The result is a Result whose success value may be null, in which case Success
            // carries null data.
            otpRepository.generateOtp(
                model = request,
                authorization = ApiHelper.getBearerHeader(),
                clientFingerPrintId = clientFingerPrintId
            ).also {
                // A request dropped by onLoadingDismissed writes no state.
                ensureActive()
            }.onSuccess { response ->
                mutableState.value = UiState.Success(response?.data)
            }.onFailure { error ->
                mutableState.value = UiState.Error(error.message)
            }
        }
    }

    /**
     * The progress dialog was dismissed: the running request is dropped and the screen leaves the
     * flow.
     */
    fun onLoadingDismissed() {
        requestJob?.cancel()
        // Written after cancel, so the cancelled job's ensureActive keeps it from overwriting
        // NavigateBack.
        mutableState.value = UiState.NavigateBack
    }

    /**
     * StateFlow skips a value equal to the current one, so returning to Initial lets an identical
     * Success or Error be emitted again.
     */
    fun reset() {
        mutableState.value = UiState.Initial
    }
}
