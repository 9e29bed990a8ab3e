/*
 * The innermost request payload for generating an OTP: a session key and a communication channel
 * type.
 */
package com.selvilor.specialtyrx.api.repository.otp.models

import androidx.annotation.Keep

@Keep
data class GenerateOtpInput(
    val mfaOTPSessionKey: String,
    val communicationChannelType: String
)
