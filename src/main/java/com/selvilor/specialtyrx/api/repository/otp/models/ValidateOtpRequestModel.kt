/*
 * Top of the request nesting: data holds ValidateOtpRequestData, which holds the input.
 */
package com.selvilor.specialtyrx.api.repository.otp.models

import androidx.annotation.Keep
import androidx.compose.runtime.internal.StabilityInferred

@Keep
@StabilityInferred(parameters = 0)
data class ValidateOtpRequestModel(
    val data: ValidateOtpRequestData
)
