/*
 * Response to OTP generation, read by Gson from the annotated JSON keys.
 */
package com.obvitro.android.sdk.mfacomponent.model

import com.google.gson.annotations.SerializedName

/**
 * generatedOTPCount is a String, so any arithmetic on it needs parsing first.
 */
data class OtpGenResponse(

    @SerializedName("statusCode") val statusCode: String,
    @SerializedName("statusDescription") val statusDescription: String,
    @SerializedName("mfaOTPSessionKey") val mfaOTPSessionKey: String,
    @SerializedName("generatedOTPCount") val generatedOTPCount: String,
    @SerializedName("isOtpRegenerationAllowed") val isOtpRegenerationAllowed: Boolean,
    @SerializedName("userConsentNeeded") val userConsentNeeded: Boolean

)
