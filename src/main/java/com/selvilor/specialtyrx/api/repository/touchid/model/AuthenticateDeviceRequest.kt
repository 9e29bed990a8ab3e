/*
 * Wraps the device authentication payload under one data field, built from defaults when omitted.
 */
package com.selvilor.specialtyrx.api.repository.touchid.model

import androidx.annotation.Keep

@Keep
data class AuthenticateDeviceRequest(
    val data: AuthenticateDeviceRequestData = AuthenticateDeviceRequestData()
)
