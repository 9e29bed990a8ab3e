/*
 * Holds one validation result; status, key and token fields are non-null, but bypass token, count
 * and last-attempt flag may be null.
 */
package com.selvilor.specialtyrx.api.repository.otp.models

import androidx.annotation.Keep
import androidx.compose.runtime.internal.StabilityInferred

@Keep
@StabilityInferred(parameters = 0)
data class ValidateOtpResponseContent(
    val statusCode: String,
    val statusDescription: String,
    val mfaOTPSessionKey: String,
    val mfaToken: String,
    val mfaBypassToken: String?,
    val validatedOTPCount: Int?,
    val isLastAttempt: Boolean?
)
