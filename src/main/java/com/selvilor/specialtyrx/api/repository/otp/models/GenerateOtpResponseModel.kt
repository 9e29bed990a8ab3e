/*
 * The outermost response. The top-level status fields default to null and data is nullable, so
 * callers need null checks to reach generateOtp.
 */
package com.selvilor.specialtyrx.api.repository.otp.models

import androidx.annotation.Keep

@Keep
data class GenerateOtpResponseModel(
    val statusCode: String? = null,
    val statusDescription: String? = null,
    val data: GenerateOtpResponseData?
)
