/*
 * Wraps the two OTP calls on the injected ApiService as flows that emit Loading, then one Success
 * or Error. Each request carries the device's http.agent property as its user agent. Success wraps
 * the response body. On failure, generateOtp passes the raw body, while verifyOtp parses the error
 * body into OtpVerifyResponse. Any thrown exception becomes an Error holding its stack trace text.
 */
package com.obvitro.android.sdk.mfacomponent.repository

import android.util.Log
import com.obvitro.android.sdk.mfacomponent.api.ApiService
import com.obvitro.android.sdk.mfacomponent.model.OtpGenRequest
import com.obvitro.android.sdk.mfacomponent.model.OtpVerifyRequest
import com.obvitro.android.sdk.mfacomponent.model.OtpVerifyResponse
import com.obvitro.android.sdk.mfacomponent.utils.DataState
import com.google.gson.GsonBuilder
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class MFAComponentRepository @Inject constructor(private val apiService: ApiService) {

    /**
     * The string template turns a missing property into the text "null" rather than a null value.
     */
    private fun getUserAgent(): String {
        return "${System.getProperty("http.agent")}"
    }

    suspend fun generateOtp(
        otpGenRequest: OtpGenRequest,
        url: String,
        apiKey: String,
    ): Flow<DataState<*>> = flow {
        // Loading goes out before the network call, so collectors see it even when the request
        // throws.
        emit(DataState.Loading)
        try {
            val response = apiService.generateOtp(
                url = url,
                otpGenRequest = otpGenRequest,
                apiKey = apiKey,
                userAgent = getUserAgent()
            )
            if (response.isSuccessful) {
                emit(DataState.Success(response.body()))
            } else {
                emit(DataState.Error(response.body()))
            }
        } catch (e: Exception) {
            Log.d("OkHttp", e.stackTraceToString())
            emit(DataState.Error(e.stackTraceToString()))
        }
    }

    suspend fun verifyOtp(
        otpVerifyRequest: OtpVerifyRequest,
        url: String,
        apiKey: String,
    ): Flow<DataState<*>> = flow {
        emit(DataState.Loading)
        try {
            val response = apiService.verifyOtp(
                url = url,
                otpVerifyRequest = otpVerifyRequest,
                apiKey = apiKey,
                userAgent = getUserAgent()
            )
            if (response.isSuccessful) {
                emit(DataState.Success(response.body()))
            } else {
                // The error body is decoded as JSON so the Error carries an OtpVerifyResponse.
                // Gson returns null if there is no error body.
                val gsonBuilder = GsonBuilder().create()
                val obj = gsonBuilder.fromJson(
                    response.errorBody()?.string(),
                    OtpVerifyResponse::class.java
                )
                emit(DataState.Error(obj))
            }
        } catch (e: Exception) {
            // Unlike generateOtp, this path does not log the exception before emitting it.
            emit(DataState.Error(e.stackTraceToString()))
        }
    }
}
