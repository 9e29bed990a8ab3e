/*
 * The middle response layer, which holds GenerateOtpResponseContent under the generateOtp
 * property.
 */
package com.selvilor.specialtyrx.api.repository.otp.models

import androidx.annotation.Keep

@Keep
data class GenerateOtpResponseData(
    val generateOtp: GenerateOtpResponseContent
)
