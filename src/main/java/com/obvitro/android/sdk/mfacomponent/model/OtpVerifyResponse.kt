/*
 * Gson-parsed OTP verification response; mfaToken, mfaBypassToken and fault are nullable, so
 * callers must null-check them.
 */
package com.obvitro.android.sdk.mfacomponent.model

import com.google.gson.annotations.SerializedName

/**
 * validatedOTPCount is a String, and isLastAttempt stays false if the JSON lacks that key.
 */
data class OtpVerifyResponse(
    @SerializedName("statusCode") val statusCode: String,
    @SerializedName("statusDescription") val statusDescription: String,
    @SerializedName("mfaOTPSessionKey") val mfaOTPSessionKey: String,
    @SerializedName("mfaToken") val mfaToken: String?,
    @SerializedName("mfaBypassToken") val mfaBypassToken: String?,
    @SerializedName("validatedOTPCount") val validatedOTPCount: String,
    @SerializedName("fault") val fault: Fault?,
    @SerializedName("isLastAttempt") val isLastAttempt: Boolean

)
