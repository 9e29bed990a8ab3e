/*
 * Holds the list of tokens that a logout request sends.
 */
package com.selvilor.specialtyrx.api.repository.login.models

import androidx.annotation.Keep

@Keep
data class LogoutRequestInput(
    val tokens: List<LogoutRequestToken>
)
