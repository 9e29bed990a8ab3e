/*
 * Bundles device characteristics where only deviceId must be given. The other fields default to
 * DeviceUtils values, evaluated when each instance is built, and the screen sizes default to null.
 */
package com.selvilor.specialtyrx.ui.activities.loginmodule.models

import com.selvilor.specialtyrx.ui.activities.loginmodule.helperUtils.DeviceUtils

data class ClientCharacteristics(
    val deviceId: String,
    val deviceType: String = DeviceUtils.getDeviceType(),
    val appVersion: String = DeviceUtils.getAppVersion(),
    val operatingSystem: String = DeviceUtils.getOperatingSystem(),
    val lat: String = DeviceUtils.getLatitude(),
    val long: String = DeviceUtils.getLongitude(),
    val channel: String = DeviceUtils.getChannel(),
    val screenWidth: String? = null,
    val screenHeight: String? = null
)
