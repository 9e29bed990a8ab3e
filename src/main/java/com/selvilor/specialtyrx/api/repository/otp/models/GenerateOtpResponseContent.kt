/*
 * The innermost response payload. Status, session key and generated count are non-null, while the
 * regeneration, consent and MNO fields may be null.
 */
package com.selvilor.specialtyrx.api.repository.otp.models

import androidx.annotation.Keep

@Keep
data class GenerateOtpResponseContent(
    val statusCode: String,
    val statusDescription: String,
    val mfaOTPSessionKey: String,
    val generatedOTPCount: Int,
    val isOtpRegenerationAllowed: Boolean?,
    val userConsentNeeded: Boolean?,
    val mno: GenerateOtpMno?
)
