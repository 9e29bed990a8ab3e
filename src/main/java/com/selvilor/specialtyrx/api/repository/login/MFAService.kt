/*
 * Declares the Retrofit calls for the login flow: password login, MFA token submission, guest
 * token, token refresh and logout. Every call is a POST whose full address comes from the url
 * argument. Each method takes its API key and routing headers from the caller. The app version,
 * CYFMonitor sensor data and User-Agent headers come from default arguments, which are evaluated
 * anew on each call unless a caller passes its own values. Results come back wrapped in Response,
 * so a non-success status does not throw and the caller must check the status and body itself.
 */
package com.selvilor.specialtyrx.api.repository.login

import com.akamai.botman.CYFMonitor
import app.support.UserAgent
import com.selvilor.specialtyrx.SpecialtyRxApp
import com.selvilor.specialtyrx.api.repository.login.models.LogoutRequestModel
import com.selvilor.specialtyrx.api.repository.login.models.LogoutResponseModel
import com.selvilor.specialtyrx.api.repository.login.models.RefreshTokenRequestModel
import com.selvilor.specialtyrx.api.repository.login.models.RefreshTokenResponseModel
import com.selvilor.specialtyrx.ui.activities.loginmodule.models.GuestTokenRequestModel
import com.selvilor.specialtyrx.ui.activities.loginmodule.models.GuestTokenResponseModel
import com.selvilor.specialtyrx.ui.activities.loginmodule.models.LoginRequestModel
import com.selvilor.specialtyrx.ui.activities.loginmodule.models.LoginResponseModel
import com.selvilor.specialtyrx.ui.activities.loginmodule.models.SendMFATokenRequestModel
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Url

/**
 * Retrofit builds the implementation from these annotations, and each parameter maps to exactly
 * one header, the body or the URL.
 */
interface MFAService {
    /**
     * Sends the login body with fingerprint, client id, app name, device type and route headers;
     * when getAppVersionName returns null, x-app-version is sent as an empty string.
     */
    @POST
    suspend fun doLogin(
        @Body loginRequestModel: LoginRequestModel,
        @Header("x-client-fingerprint-id") clientFingerPrintId: String,
        @Header("x-api-key") apiKey: String,
        @Header("x-clientId") clientId: String,
        @Header("x-app-name") appName: String,
        @Header("x-device-type") deviceType: String,
        @Header("x-route") route: String,
        @Header("x-app-version") appVersion: String = (SpecialtyRxApp.getInstance().getAppVersionName() ?: ""),
        @Header("X-acf-sensor-data") acfSensorData: String = CYFMonitor.getSensorData(),
        @Header("User-Agent") userAgent: String = UserAgent.getUserAgent(),
        @Url url: String,
    ): Response<LoginResponseModel?>

    /**
     * Submits the MFA token with the same header set as doLogin, though the experienceId argument
     * fills x-app-name here; it also decodes into LoginResponseModel, so both steps share one
     * response shape.
     */
    @POST
    suspend fun sendMFAToken(
        @Body sendMfaTokenRequestModel: SendMFATokenRequestModel,
        @Header("x-client-fingerprint-id") clientFingerPrintId: String,
        @Header("x-api-key") apiKey: String,
        @Header("x-clientId") clientId: String,
        @Header("x-app-name") experienceId: String,
        @Header("x-device-type") deviceType: String,
        @Header("x-route") route: String,
        @Header("x-app-version") appVersion: String = (SpecialtyRxApp.getInstance().getAppVersionName() ?: ""),
        @Header("X-acf-sensor-data") acfSensorData: String = CYFMonitor.getSensorData(),
        @Header("User-Agent") userAgent: String = UserAgent.getUserAgent(),
        @Url url: String,
    ): Response<LoginResponseModel?>

    /**
     * Requests a guest token using visitor id, channel and experience id headers in place of the
     * fingerprint, client id, device type and route sent by doLogin.
     */
    @POST
    suspend fun getGuestToken(@Body guestTokenRequestModel: GuestTokenRequestModel,
                              @Header("x-api-key") apiKey: String,
                              @Header("x-visitor-id") visitorId: String,
                              @Header("x-channel") channel: String,
                              @Header("x-experienceId") experienceId: String,
                              @Header("x-app-version") appVersion: String = (SpecialtyRxApp.getInstance().getAppVersionName() ?: ""),
                              @Header("X-acf-sensor-data") acfSensorData: String = CYFMonitor.getSensorData(),
                              @Header("User-Agent") userAgent: String = UserAgent.getUserAgent(),
                              @Url url: String
    ): Response<GuestTokenResponseModel?>

    /**
     * Refreshes tokens; the caller passes the raw Cookie header value and route, and no
     * authorization header is sent.
     */
    @POST
    suspend fun doRefreshToken(@Body refreshTokenRequestModel: RefreshTokenRequestModel,
                              @Header("x-api-key") apiKey: String,
                              @Header("x-clientId") clientId: String,
                              @Header("x-experienceId") experienceId: String,
                              @Header("Cookie") cookie: String,
                               @Header("x-route") route: String,
                               @Header("x-app-version") appVersion: String = (SpecialtyRxApp.getInstance().getAppVersionName() ?: ""),
                               @Header("X-acf-sensor-data") acfSensorData: String = CYFMonitor.getSensorData(),
                               @Header("User-Agent") userAgent: String = UserAgent.getUserAgent(),
                               @Url url: String
                              ): Response<RefreshTokenResponseModel?>

    /**
     * Logs out with the caller's authorization value sent exactly as given, so any scheme prefix
     * must already be part of that string.
     */
    @POST
    suspend fun logout(
        @Body logoutRequestModel: LogoutRequestModel,
        @Header("x-api-key") apiKey: String,
        @Header("x-clientId") clientId: String,
        @Header("x-experienceId") experienceId: String,
        @Header("authorization") authorization: String,
        @Header("x-app-version") appVersion: String = (SpecialtyRxApp.getInstance().getAppVersionName() ?: ""),
        @Header("X-acf-sensor-data") acfSensorData: String = CYFMonitor.getSensorData(),
        @Header("User-Agent") userAgent: String = UserAgent.getUserAgent(),
        @Url url: String,
    ): Response<LogoutResponseModel?>
}
