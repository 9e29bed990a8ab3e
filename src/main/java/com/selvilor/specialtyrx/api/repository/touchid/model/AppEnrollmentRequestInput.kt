/*
 * Device and authentication settings for enrollment; both device ID fields default to empty
 * strings, every other field to a fixed value.
 */
package com.selvilor.specialtyrx.api.repository.touchid.model

import androidx.annotation.Keep

@Keep
data class AppEnrollmentRequestInput(
    val deviceID: String = "",
    val deviceType: String = "AND_MOBILE",
    val notification: String = "Y",
    val appName: String = "SPL_APP",
    val authType: String = "touch",
    val secondaryDeviceID: String = ""
)
