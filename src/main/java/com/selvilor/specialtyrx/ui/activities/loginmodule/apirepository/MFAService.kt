/*
 * Declares a Retrofit client for the login flow: two POST calls send a JSON body with api key,
 * user agent and Authorization headers, while a GET and a DELETE send only headers, including
 * Accept and Cookie. Every call takes its target from the url argument, so the caller chooses the
 * endpoint. Each is a suspend function returning Response, so non-success replies come back as
 * values to inspect rather than thrown errors.
 */
package com.selvilor.specialtyrx.ui.activities.loginmodule.apirepository

import com.selvilor.specialtyrx.ui.activities.loginmodule.models.LoginRequestModel
import com.selvilor.specialtyrx.ui.activities.loginmodule.models.LoginResponseModel
import com.selvilor.specialtyrx.ui.activities.loginmodule.models.LogoutResponseModel
import com.selvilor.specialtyrx.ui.activities.loginmodule.models.MfaVerificationRequestModel
import com.selvilor.specialtyrx.ui.activities.loginmodule.models.PatientProfileResponseModel
import com.selvilor.specialtyrx.ui.activities.loginmodule.models.RefreshTokenResponseModel

import retrofit2.Response

import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Url

interface MFAService {
    @POST
    suspend fun doLogin(
        @Body loginRequestModel: LoginRequestModel,
        @Header("x-api-key") xApiKey: String,
        @Header("User-agent") userAgent: String,
        @Header("Authorization") authorization: String,
        @Url url: String
    ): Response<LoginResponseModel>

    /**
     * Sends an MfaVerificationRequestModel but parses the reply as PatientProfileResponseModel.
     */
    @POST
    suspend fun doPatientProfile(
        @Body mfaVerificationRequestModel: MfaVerificationRequestModel,
        @Header("x-api-key") xApiKey: String,
        @Header("User-agent") userAgent: String,
        @Header("Authorization") authorization: String,
        @Url url: String
    ): Response<PatientProfileResponseModel>

    /**
     * The x-api-key header is filled from the parameter named authorizationString.
     */
    @GET
    suspend fun doRefresh(
        @Header("x-api-key") authorizationString: String,
        @Header("Accept") accept: String,
        @Header("Authorization") authorization: String,
        @Header("Cookie") cookie: String,
        @Url url: String
    ): Response<RefreshTokenResponseModel>

    /**
     * Takes the same headers as doRefresh but sends a DELETE with no body.
     */
    @DELETE
    suspend fun logout(
        @Header("x-api-key") authorizationString: String,
        @Header("Accept") accept: String,
        @Header("Authorization") authorization: String,
        @Header("Cookie") cookie: String,
        @Url url: String
    ): Response<LogoutResponseModel>
}
