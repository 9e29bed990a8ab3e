/*
 * Declares the Retrofit calls for changing a user's password and email, each a suspending POST
 * whose full endpoint is passed through @Url rather than a fixed path. updatePassword takes the
 * body plus the API key, fingerprint and Authorization headers. Its other headers and its URL are
 * Kotlin default arguments, evaluated anew on each call, so UpdateProfileRepository supplies only
 * those four values. The app version header falls back to an empty string when the version name is
 * null, and the URL joins ApiHelper.buildMfaUrl("auth") with the experience ID text. updateEmail
 * has no defaults, so its caller must build every header, including x-visitor-id, and the URL.
 */
package com.selvilor.specialtyrx.api.repository.updatepassword

import app.support.ApiHelper
import app.support.UserAgent
import com.akamai.botman.CYFMonitor
import com.selvilor.specialtyrx.SpecialtyRxApp
import com.selvilor.specialtyrx.api.repository.updatepassword.model.UpdateEmailRequest
import com.selvilor.specialtyrx.api.repository.updatepassword.model.UpdateEmailResponse
import com.selvilor.specialtyrx.api.repository.updatepassword.model.UpdatePasswordRequest
import com.selvilor.specialtyrx.api.repository.updatepassword.model.UpdatePasswordResponse
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Url

/**
 * Both methods return Retrofit's Response wrapper, so HTTP error statuses come back as a Response
 * with an error body instead of being thrown. Network failures still throw from the suspend call.
 */
interface UpdateProfileService {
    /**
     * Updates the user's password.
     * @param updatePasswordRequest The request body.
     * @return The response.
     */
    @POST
    suspend fun updatePassword(
        @Body updatePasswordRequest: UpdatePasswordRequest,
        @Header("x-api-key")
        apiKey: String,
        @Header("x-client-fingerprint-id")
        deviceId: String,
        @Header("Authorization")
        authorization: String,
        @Header("x-app-name")
        appName: String = "SPL_APP",
        @Header("x-device-type")
        deviceType: String = "ANDROID",
        @Header("x-experienceId")
        experienceId: String = "YOUR_EXPERIENCE_ID",
        @Header("x-app-version")
        appVersion: String = SpecialtyRxApp.instance.appVersionName.orEmpty(),
        @Header("X-acf-sensor-data")
        acfSensorData: String = CYFMonitor.getSensorData(),
        @Header("User-Agent")
        userAgent: String = UserAgent.getUserAgent(),
        @Url
        url: String = ApiHelper.buildMfaUrl("auth") + "YOUR_EXPERIENCE_ID"
    ): Response<UpdatePasswordResponse?>

    /**
     * Updates the user's email (username).
     * @param updateEmailRequest The request body.
     * @return The response.
     */
    @POST
    suspend fun updateEmail(
        @Body updateEmailRequest: UpdateEmailRequest,
        @Header("authorization")
        authorization: String,
        @Header("x-api-key")
        apiKey: String,
        @Header("x-client-fingerprint-id")
        deviceId: String,
        @Header("x-visitor-id")
        visitorId: String,
        @Header("x-app-name")
        appName: String,
        @Header("x-device-type")
        deviceType: String,
        @Header("x-experienceId")
        experienceId: String,
        @Header("x-app-version")
        appVersion: String,
        @Header("X-acf-sensor-data")
        acfSensorData: String,
        @Header("User-Agent")
        userAgent: String,
        @Url
        url: String,
    ): Response<UpdateEmailResponse>
}
