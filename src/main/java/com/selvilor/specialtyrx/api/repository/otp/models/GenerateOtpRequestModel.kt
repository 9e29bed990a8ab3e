/*
 * The outermost request body; GenerateOtpInput sits two levels down, under data and then
 * generateOtpInput.
 */
package com.selvilor.specialtyrx.api.repository.otp.models

import androidx.annotation.Keep

@Keep
data class GenerateOtpRequestModel(
    val data: GenerateOtpRequestData
)
