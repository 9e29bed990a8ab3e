package com.selvilor.specialtyrx.ui.activities.loginmodule

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.support.ApiHelper
import com.obvitro.android.sdk.cvssdk.network.CvsSdkRetrofitThrowable
import com.selvilor.specialtyrx.R
import com.selvilor.specialtyrx.SpecialtyRxApp
import com.selvilor.specialtyrx.api.repository.login.LoginRepository
import com.selvilor.specialtyrx.api.repository.login.models.LogoutResponseModel
import com.selvilor.specialtyrx.data.dao.AppDataStore
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/**
 * Revokes the session's access token on the MFA service. The home screen observes logoutState and
 * ends the session on Success.
 */
@HiltViewModel
class MFALogoutViewModel @Inject constructor(
    private val mfaRepository: LoginRepository
) : ViewModel() {

    private val TAG = MFALogoutViewModel::class.java.canonicalName

    private val _logoutState = MutableStateFlow<LogoutState>(LogoutState.Empty())
    val logoutState: StateFlow<LogoutState> = _logoutState

    /**
     * Loading is published at once; a reply with a body becomes Success, any failure an Error with
     * the HTTP (or "9999") code.
     */
    fun logout() {
        _logoutState.value = LogoutState.Loading()
        viewModelScope.launch {
            val app = SpecialtyRxApp.getInstance()
            val response = mfaRepository.doLogout(
                app.getString(R.string.apigee_consumer_key),
                app.getString(R.string.api_v2_client_id),
                AppDataStore.getInstance().accessToken,
                ApiHelper.getBearerHeader()
            )
            val body = response.getOrNull()
            if (body != null) {
                _logoutState.value = LogoutState.Success(body)
            } else {
                val error = response.exceptionOrNull()
                Log.e(TAG, "logout failed", error)
                _logoutState.value = if (error is CvsSdkRetrofitThrowable) {
                    LogoutState.Error(error.errorCode.toString(), error.errorMessage)
                } else {
                    LogoutState.Error("9999", "Exception: $error")
                }
            }
        }
    }

    sealed class LogoutState {
        data class Loading(val loading: Boolean = true) : LogoutState()
        data class Empty(val empty: LogoutResponseModel? = null) : LogoutState()
        data class Success(val data: LogoutResponseModel) : LogoutState()
        data class Error(val errorCode: String, val errorType: String) : LogoutState()
    }
}
