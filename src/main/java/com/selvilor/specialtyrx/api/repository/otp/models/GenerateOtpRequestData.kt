/*
 * The middle request layer, which puts GenerateOtpInput under the generateOtpInput property.
 */
package com.selvilor.specialtyrx.api.repository.otp.models

import androidx.annotation.Keep

@Keep
data class GenerateOtpRequestData(
    val generateOtpInput: GenerateOtpInput
)
