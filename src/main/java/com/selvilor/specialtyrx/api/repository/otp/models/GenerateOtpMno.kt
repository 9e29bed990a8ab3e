/*
 * Optional counters and flags for MNO validation, carried as an optional part of the OTP
 * generation response.
 */
package com.selvilor.specialtyrx.api.repository.otp.models

import androidx.annotation.Keep

@Keep
data class GenerateOtpMno(
    val mnoValidationCount: Int?,
    val isMnoLastAttempt: Boolean?,
    val isMnoValidationAllowed: Boolean?
)
