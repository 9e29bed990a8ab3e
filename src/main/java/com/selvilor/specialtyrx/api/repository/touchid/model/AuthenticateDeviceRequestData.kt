package com.selvilor.specialtyrx.api.repository.touchid.model

import androidx.annotation.Keep

/**
 * Puts the device input under "inputReq", as the login request does; the default allows a
 * no-argument construction.
 */
@Keep
data class AuthenticateDeviceRequestData(
    val inputReq: AuthenticateDeviceRequestInput = AuthenticateDeviceRequestInput()
)
