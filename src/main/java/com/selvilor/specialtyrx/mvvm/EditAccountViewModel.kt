/*
 * Runs a password change for the edit-account screen and reports its progress through LiveData.
 * updatePassword builds a nested request from the two passwords and a type string read from app
 * resources. It sends the request through the injected repository with the API key, device ID and
 * a bearer header. It then maps the outcome onto state, while isLoading is true for the duration
 * of the call.
 */
package com.selvilor.specialtyrx.mvvm

import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.support.ApiHelper
import com.obvitro.android.sdk.cvssdk.network.CvsSdkRetrofitThrowable
import com.selvilor.specialtyrx.R
import com.selvilor.specialtyrx.SpecialtyRxApp
import com.selvilor.specialtyrx.api.repository.updatepassword.UpdateProfileRepository
import com.selvilor.specialtyrx.api.repository.updatepassword.model.UpdatePasswordRequest
import com.selvilor.specialtyrx.api.repository.updatepassword.model.UpdatePasswordRequestData
import com.selvilor.specialtyrx.api.repository.updatepassword.model.UpdatePasswordRequestInput
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.launch

@HiltViewModel
class EditAccountViewModel @Inject constructor(
    private val updateProfileRepository: UpdateProfileRepository
) : ViewModel() {

    /**
     * True only while an update is running: it is set before the request is built and reset after
     * state has been written.
     */
    private val _isLoading = MutableLiveData(false)
    val isLoading: LiveData<Boolean> get() = _isLoading

    private val _errorMessage = MutableLiveData<String?>(null)
    val errorMessage: LiveData<String?> get() = _errorMessage

    /**
     * Starts as Idle and then holds the outcome of the latest finished update. No code here resets
     * it to Idle.
     */
    private val _state = MutableLiveData<UpdatePasswordState>(UpdatePasswordState.Idle)
    val state: LiveData<UpdatePasswordState> get() = _state

    fun updatePassword(currentPassword: String, newPassword: String, deviceId: String, apikey: String) {
        // viewModelScope runs on the main dispatcher, so the direct value assignments below are
        // made on the main thread. The coroutine is cancelled when the ViewModel is cleared.
        viewModelScope.launch {
            Log.d(TAG, "invokeUpdatePasswordApi: ")
            _isLoading.value = true

            // Prepare request payload
            val patienceIdType = SpecialtyRxApp.getInstance().getString(R.string.api_v2_patience_id_type)
            // The passwords go innermost, wrapped in data that carries the type string, then in
            // the outer request.
            val requestInput = UpdatePasswordRequestInput(currentPassword, newPassword)
            val requestData = UpdatePasswordRequestData(patienceIdType, requestInput)
            val updatePasswordRequest = UpdatePasswordRequest(requestData)

            // Call repository to update password
            val response = updateProfileRepository.updatePassword(
                updatePasswordRequest,
                apikey,
                deviceId,
                ApiHelper.getBearerHeader()
            )

            // Handle response
            response.onFailure { throwable ->
                val error = ApiHelper.parseI90Error((throwable as CvsSdkRetrofitThrowable).errorBodyJsonString)
                // The failed call's error body is parsed. If parsing yields nothing, the error
                // type is the empty string.
                _state.value = UpdatePasswordState.Error(error?.getErrorType() ?: "")
            }.onSuccess { i90CodeErrorResponse ->
                if (i90CodeErrorResponse?.statusCode == "0000") {
                    _state.value =  UpdatePasswordState.Success
                } else {
                    _state.value = UpdatePasswordState.Error()
                }
            }

            // Stop loading
            _isLoading.value = false
        }
    }

    companion object {
        private val TAG: String = EditAccountViewModel::class.java.simpleName
    }
}
