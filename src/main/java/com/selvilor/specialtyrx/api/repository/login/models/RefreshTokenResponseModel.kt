/*
 * Top-level refresh-token reply: string status code and description, plus the nested data payload.
 */
package com.selvilor.specialtyrx.api.repository.login.models

import androidx.annotation.Keep

@Keep
data class RefreshTokenResponseModel (
        val statusCode: String,
        val statusDescription: String,
        val data : RefreshTokenResponseData)
