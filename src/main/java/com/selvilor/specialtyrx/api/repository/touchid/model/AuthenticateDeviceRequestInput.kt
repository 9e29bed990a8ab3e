package com.selvilor.specialtyrx.api.repository.touchid.model

import androidx.annotation.Keep

/**
 * The enrolled device signs in by its id; browserFingerPrint is replaced by the guest token's bfp
 * before the request is sent.
 */
@Keep
data class AuthenticateDeviceRequestInput(
    val deviceId: String = "",
    val browserFingerPrint: String = ""
)
