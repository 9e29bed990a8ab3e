/*
 * Logout response with its status code, status description and a data part holding the logout
 * flag.
 */
package com.selvilor.specialtyrx.api.repository.login.models

import androidx.annotation.Keep

@Keep
data class LogoutResponseModel(
    val statusCode: String,
    val statusDescription: String,
    val `data`: LogoutResponseData
)
