/*
 * Supplies device, app and location values for login requests. Most are fixed strings, while the
 * device id, IP address and coordinates are read through AppDataStore and CVSAnalytics on each
 * call.
 */
package com.selvilor.specialtyrx.ui.activities.loginmodule.helperUtils

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import com.selvilor.specialtyrx.analytics.CVSAnalytics
import com.selvilor.specialtyrx.data.dao.AppDataStore

object DeviceUtils {
    @SuppressLint("HardwareIds")
    fun getDeviceId(context:Context): String {
        // The only getter that needs a Context, which it passes straight to AppDataStore.
        return AppDataStore.getDeviceId(context)
    }

    fun getIPAddress(): String {
       return CVSAnalytics.getLocalIpAddress(true)
    }

    fun getDeviceType(): String {
        return "AND_MOBILE"
    }

    fun getAppName(): String {
        return "SPL_APP"
    }

    fun getAppVersion(): String {
        return "2.82"
    }

    fun getOperatingSystem(): String {
        // For example, a release value of 13 yields "Android 13".
        return "Android ${Build.VERSION.RELEASE}"
    }

    fun getLatitude(): String {
        // Read from the AppDataStore instance on each call and turned into text with toString.
        return AppDataStore.getInstance().getLatitude().toString()
    }

    fun getLongitude(): String {
        return AppDataStore.getInstance().getLongitude().toString()
    }

    fun getChannel(): String {
        return "MOBILE"
    }

    fun getLineOfBusiness(): String {
        return "Specialty"
    }

    fun getDeviceToken(): String {
        return "device12345"
    }
}
