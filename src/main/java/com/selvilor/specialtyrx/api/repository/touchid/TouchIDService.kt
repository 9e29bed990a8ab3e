/*
 * Declares two Retrofit POST endpoints, one to authenticate a device and one to enroll it. Callers
 * supply the body, the api key and the ids. Kotlin default arguments fill in every other header
 * and the URL, and they are evaluated again on each call, so the sensor data, user agent and app
 * version are current for every request.
 */
package com.selvilor.specialtyrx.api.repository.touchid

import app.support.ApiHelper
import app.support.UserAgent
import com.akamai.botman.CYFMonitor
import com.selvilor.specialtyrx.SpecialtyRxApp
import com.selvilor.specialtyrx.api.repository.touchid.model.AppEnrollmentRequest
import com.selvilor.specialtyrx.api.repository.touchid.model.AppEnrollmentResponse
import com.selvilor.specialtyrx.api.repository.touchid.model.AuthenticateDeviceRequest
import com.selvilor.specialtyrx.api.repository.touchid.model.AuthenticateDeviceResponse
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Url
import retrofit2.Response

interface TouchIDService {
    @POST
    suspend fun authenticateDevice(
        @Body authenticateDeviceRequest: AuthenticateDeviceRequest,
        @Header("x-visitor-id") visitorId: String,
        @Header("x-client-fingerprint-id") clientFingerPrintId: String,
        @Header("x-api-key") apiKey: String,
        @Header("x-device-type") deviceType: String = "ANDROID",
        @Header("x-app-name") appName: String = "SPL_APP",
        @Header("x-route") route: String = "account-gke-rke",
        @Header("x-experienceId") experienceId: String = "YOUR_AUTH_EXPERIENCE_ID",
        @Header("x-app-version") appVersion: String = SpecialtyRxApp.getInstance().getAppVersionName() ?: "",
        @Header("X-acf-sensor-data") acfSensorData: String = CYFMonitor.getSensorData(),
        @Header("User-Agent") userAgent: String = UserAgent.getUserAgent(),
        @Url url: String = ApiHelper.buildMfaUrl("auth") + "YOUR_AUTH_EXPERIENCE_ID"
    ): Response<AuthenticateDeviceResponse>

    /**
     * Enrollment also sends a Cookie header from ApiHelper.getAccessTokenParam and an x-channel
     * header, neither of which authentication sends. Positional callers must pass the api key
     * before the two id headers.
     */
    @POST
    suspend fun enrollDevice(
        @Body appEnrollmentRequest: AppEnrollmentRequest,
        @Header("x-api-key") apiKey: String,
        @Header("x-client-fingerprint-id") deviceId: String,
        @Header("x-visitor-id") visitorId: String,
        @Header("Cookie") cookie: String = ApiHelper.getAccessTokenParam(),
        @Header("x-route") route: String = "account-gke-rke",
        @Header("x-channel") channel: String = "mobile",
        @Header("x-device-type") deviceType: String = "ANDROID",
        @Header("x-app-name") appName: String = "SPL_APP",
        @Header("x-experienceId") experienceId: String = "YOUR_ENROLL_EXPERIENCE_ID",
        @Header("x-app-version") appVersion: String = SpecialtyRxApp.getInstance().getAppVersionName() ?: "",
        @Header("X-acf-sensor-data") acfSensorData: String = CYFMonitor.getSensorData(),
        @Header("User-Agent") userAgent: String = UserAgent.getUserAgent(),
        @Url url: String = ApiHelper.buildMfaUrl("auth") + "YOUR_ENROLL_EXPERIENCE_ID"
    ): Response<AppEnrollmentResponse>
}
