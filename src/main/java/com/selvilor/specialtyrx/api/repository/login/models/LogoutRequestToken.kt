/*
 * One logout token, whose name defaults to access_token, so callers need only supply its value.
 */
package com.selvilor.specialtyrx.api.repository.login.models

import androidx.annotation.Keep

@Keep
data class LogoutRequestToken(
    val name: String= "access_token",
    val value: String
)
