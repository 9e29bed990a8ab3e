/*
 * Holds the logout response's boolean flag reporting the logout result.
 */
package com.selvilor.specialtyrx.api.repository.login.models

import androidx.annotation.Keep

@Keep
data class LogoutResponseData(
    val logout: Boolean
)
