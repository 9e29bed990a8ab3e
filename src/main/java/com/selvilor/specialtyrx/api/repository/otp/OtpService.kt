/*
 * Declares two Retrofit POST calls for the OTP flow. Each call targets a full address given
 * through @Url, not a path on the @POST annotation. Default parameter values supply the cookie,
 * experience id, sensor data, user agent and URL. Kotlin evaluates defaults on each call, so the
 * cookie and sensor data are read fresh for every request. Both calls return the raw Response with
 * a nullable body, so callers must check success and body themselves.
 */
package com.selvilor.specialtyrx.api.repository.otp

import app.support.ApiHelper
import app.support.UserAgent
import com.akamai.botman.CYFMonitor
import com.selvilor.specialtyrx.api.repository.otp.models.GenerateOtpRequestModel
import com.selvilor.specialtyrx.api.repository.otp.models.GenerateOtpResponseModel
import com.selvilor.specialtyrx.api.repository.otp.models.ValidateOtpRequestModel
import com.selvilor.specialtyrx.api.repository.otp.models.ValidateOtpResponseModel
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Url

/**
 * A caller can override any default by passing that argument, as OtpRepository does for the
 * cookie.
 */
interface OtpService {

    // The default url ends with the same experience id that is sent as a header
    @POST
    suspend fun generateOtpCode(
        @Body generateOtpRequestModel: GenerateOtpRequestModel,
        @Header ("x-clientId") clientId: String,
        @Header ("x-api-key") apiKey: String,
        @Header ("x-grid") xGrid: String,
        @Header ("authorization") authorization: String,
        @Header ("x-client-fingerprint-id") clientFingerPrintId: String,
        @Header ("Cookie") cookie: String = ApiHelper.getAccessTokenParam(),
        @Header ("x-experienceId") experienceId: String = "6497c2a8-b1a3-4f9b-bd7a-7d3d2c21c900",
        @Header ("X-acf-sensor-data") acfSensorData: String = CYFMonitor.getSensorData(),
        @Header ("User-Agent") userAgent: String = UserAgent.getUserAgent(),
        @Url url: String = ApiHelper.buildMfaUrl("auth") + "6497c2a8-b1a3-4f9b-bd7a-7d3d2c21c900"

    ): Response<GenerateOtpResponseModel?>

    /**
     * Validation uses its own experience id. That id appears both as a header and at the end of
     * the URL, so changing one without the other makes them disagree. Unlike generation, it sends
     * no authorization or x-grid header.
     */
    @POST
    suspend fun validateOtpCode(
        @Body validateOtpRequestModel: ValidateOtpRequestModel,
        @Header ("x-clientId") clientId: String,
        @Header ("x-api-key") apiKey: String,
        @Header ("x-client-fingerprint-id") clientFingerPrintId: String,
        @Header ("Cookie") cookie: String = ApiHelper.getAccessTokenParam(),
        @Header ("x-experienceId") experienceId: String = "fc35e9fa-78c4-4b34-81f6-4aa299df96a8",
        @Header ("X-acf-sensor-data") acfSensorData: String = CYFMonitor.getSensorData(),
        @Header ("User-Agent") userAgent: String = UserAgent.getUserAgent(),
        @Url url: String = ApiHelper.buildMfaUrl("auth") + "fc35e9fa-78c4-4b34-81f6-4aa299df96a8"
    ): Response<ValidateOtpResponseModel?>

}
