/*
 * Exposes OTP generation and verification to the UI as cold flows that relay each DataState
 * produced by the injected repository.
 */
package com.obvitro.android.sdk.mfacomponent.viewmodel

import androidx.lifecycle.ViewModel
import com.obvitro.android.sdk.mfacomponent.model.OtpGenRequest
import com.obvitro.android.sdk.mfacomponent.model.OtpVerifyRequest
import com.obvitro.android.sdk.mfacomponent.repository.MFAComponentRepository
import com.obvitro.android.sdk.mfacomponent.utils.DataState
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

@HiltViewModel
class MFAComponentViewModel @Inject constructor(private val mfaComponentRepository: MFAComponentRepository) :
    ViewModel() {

    fun generateOtp(
        otGenRequest: OtpGenRequest,
        url: String,
        apiKey: String
    ): Flow<DataState<*>> = flow {
        // The repository call sits inside the flow builder, so it runs only when the flow is
        // collected, and again on each collection.
        val result = mfaComponentRepository.generateOtp(otGenRequest, url, apiKey)
        // Forwards every state in order, so collectors see Loading, Success or Error exactly as
        // the repository emits them.
        result.collect {
            emit(it)
        }
    }

    fun verifyOtp(
        otpVerifyRequest: OtpVerifyRequest,
        url: String,
        apiKey: String
    ): Flow<DataState<*>> = flow {
        val result = mfaComponentRepository.verifyOtp(otpVerifyRequest, url, apiKey)
        result.collect {
            emit(it)
        }
    }
}
