/*
 * Holds the session key and typed code for one OTP check; consent defaults to true.
 */
package com.selvilor.specialtyrx.api.repository.otp.models

import androidx.annotation.Keep
import androidx.compose.runtime.internal.StabilityInferred

@Keep
@StabilityInferred(parameters = 0)
data class ValidateOtpInput(
    val mfaOTPSessionKey: String,
    val otp: String,
    val rbaConsentApproved: Boolean = true
)
