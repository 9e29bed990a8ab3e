/*
 * Middle request layer that wraps one ValidateOtpInput under the validateOtpInput field.
 */
package com.selvilor.specialtyrx.api.repository.otp.models

import androidx.annotation.Keep
import androidx.compose.runtime.internal.StabilityInferred

@Keep
@StabilityInferred(parameters = 0)
data class ValidateOtpRequestData(
    val validateOtpInput: ValidateOtpInput
)
