/*
 * Middle response layer that holds the ValidateOtpResponseContent under validateOtp, which is
 * non-null here.
 */
package com.selvilor.specialtyrx.api.repository.otp.models

import androidx.annotation.Keep
import androidx.compose.runtime.internal.StabilityInferred

@Keep
@StabilityInferred(parameters = 0)
data class ValidateOtpResponseData(
    val validateOtp: ValidateOtpResponseContent
)
