/*
 * Declares the Retrofit calls for OTP generation and verification, both suspend POSTs sending an
 * API key and user agent as headers with a JSON body. Each result comes back wrapped in Response,
 * so a non-2xx status reaches the caller for checking rather than being thrown.
 */
package com.obvitro.android.sdk.mfacomponent.api

import com.obvitro.android.sdk.mfacomponent.model.OtpGenRequest
import com.obvitro.android.sdk.mfacomponent.model.OtpGenResponse
import com.obvitro.android.sdk.mfacomponent.model.OtpVerifyRequest
import com.obvitro.android.sdk.mfacomponent.model.OtpVerifyResponse
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Url

/**
 * This class performs the API operations for OTP generation and Validation
 */
interface ApiService {
    @POST
    suspend fun generateOtp(
        @Header("x-api-key") apiKey: String,
        @Header("User-agent") userAgent: String,
        @Url url: String,
        @Body otpGenRequest: OtpGenRequest
    ): Response<OtpGenResponse>

    @POST
    suspend fun verifyOtp(
        @Header("x-api-key") apiKey: String,
        @Header("User-agent") userAgent: String,
        @Url url: String,
        @Body otpVerifyRequest: OtpVerifyRequest
    ): Response<OtpVerifyResponse>

}
