/*
 * Declares the Retrofit POST calls that ProfileRepository makes, each taking its full endpoint
 * through @Url, so no path is fixed here. Both calls carry the same headers. The API key, client
 * id and authorization come from the caller, while app version, sensor data and user agent fall
 * back to defaults. Results come back wrapped in Response, so a non-success HTTP status reaches
 * the caller as a value instead of an exception.
 */
package com.selvilor.specialtyrx.api.repository.profile

import com.akamai.botman.CYFMonitor
import com.selvilor.specialtyrx.SpecialtyRxApp
import com.selvilor.specialtyrx.api.repository.profile.models.GetBalanceResponseModel
import com.selvilor.specialtyrx.api.repository.profile.models.GetClientNameResponseModel
import com.selvilor.specialtyrx.api.repository.profile.models.PatientTypeI90RequestModel
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Url
import app.support.UserAgent

interface ProfileService {

    /**
     * Kotlin evaluates the default header values on each call, so the sensor data and user agent
     * are read fresh every request, and a null appVersionName is sent as an empty string.
     */
    @POST
    suspend fun getAccountBalance(
        @Body getAccountBalanceRequestModel: PatientTypeI90RequestModel,
        @Header("x-api-key") apiKey: String,
        @Header("x-clientId") clientId: String,
        @Header("authorization") authorization: String,
        @Header("x-app-version") appVersion: String = SpecialtyRxApp.getInstance().appVersionName ?: "",
        @Header("X-acf-sensor-data") acfSensorData: String = CYFMonitor.getSensorData(),
        @Header("User-Agent")userAgent: String = UserAgent.getUserAgent(),
        @Url url: String
    ): Response<GetBalanceResponseModel>


    @POST
    suspend fun getClientName(
        @Body getClientNameRequestModel: PatientTypeI90RequestModel,
        @Header("x-api-key") apiKey: String,
        @Header("x-clientId") clientId: String,
        @Header("authorization") authorization: String,
        @Header("x-app-version") appVersion: String = SpecialtyRxApp.getInstance().appVersionName ?: "",
        @Header("X-acf-sensor-data") acfSensorData: String = CYFMonitor.getSensorData(),
        @Header("User-Agent")userAgent: String = UserAgent.getUserAgent(),
        @Url url: String
    ): Response<GetClientNameResponseModel>

}
