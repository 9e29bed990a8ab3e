/*
 * Gson request body that submits an entered OTP against a session key.
 */
package com.obvitro.android.sdk.mfacomponent.model

import com.google.gson.annotations.SerializedName

/**
 * rbaConsentApproved is a non-null Boolean, so Gson always writes it.
 */
data class OtpVerifyRequest(
    @SerializedName("mfaOTPSessionKey") val mfaOTPSessionKey: String,
    @SerializedName("otp") val otp: String,
    @SerializedName("rbaConsentApproved") val rbaConsentApproved: Boolean,
)
