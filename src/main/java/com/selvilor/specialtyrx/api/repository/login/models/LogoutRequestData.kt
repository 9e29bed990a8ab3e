/*
 * Wraps the logout input as the middle layer of the logout request.
 */
package com.selvilor.specialtyrx.api.repository.login.models

import androidx.annotation.Keep

@Keep
data class LogoutRequestData(
    val input: LogoutRequestInput
)
