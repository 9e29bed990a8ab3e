/*
 * Outer response; status fields default to null and data is nullable, so check data before reading
 * validateOtp.
 */
package com.selvilor.specialtyrx.api.repository.otp.models

import androidx.annotation.Keep
import androidx.compose.runtime.internal.StabilityInferred

@Keep
@StabilityInferred(parameters = 0)
data class ValidateOtpResponseModel(
    val statusCode: String? = null,
    val statusDescription: String? = null,
    val data: ValidateOtpResponseData?
)
