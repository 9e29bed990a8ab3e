/*
 * Wraps an MFAService so that callers supply only an API key, a client secret and a target URL for
 * each request. Each suspend method computes a user agent and an HTTP Basic Authorization value on
 * every call. It then forwards these with its own arguments to the matching service method and
 * returns the service's s_2 result unchanged. The only state kept between calls is the service
 * reference.
 */
package com.selvilor.specialtyrx.ui.activities.loginmodule.apirepository

import com.selvilor.specialtyrx.ui.activities.loginmodule.helperUtils.JsonUtils
import com.selvilor.specialtyrx.ui.activities.loginmodule.models.LoginRequestModel
import com.selvilor.specialtyrx.ui.activities.loginmodule.models.LoginResponseModel
import com.selvilor.specialtyrx.ui.activities.loginmodule.models.LogoutResponseModel
import com.selvilor.specialtyrx.ui.activities.loginmodule.models.MfaVerificationRequestModel
import com.selvilor.specialtyrx.ui.activities.loginmodule.models.PatientProfileResponseModel
import com.selvilor.specialtyrx.ui.activities.loginmodule.models.RefreshTokenResponseModel

import me.s_2

class MFADataSource constructor(private val restApiService: MFAService) {

    /**
     * Joins key and secret with a colon before encoding, so "k1" and "s1" give "k1:s1", which is
     * sent as "Basic " followed by its encoded form.
     */
    private fun getAuthorization(xApiKey: String, clientSecret: String): String {
        val credentials = "$xApiKey:$clientSecret"
        return "Basic ${JsonUtils.getJsonEncodeString(credentials)}"
    }

    private fun getUserAgent(): String {
        // Falls back to an empty string when the runtime has no http.agent property set.
        return System.getProperty("http.agent") ?: ""
    }


    suspend fun doLogin(loginRequestModel: LoginRequestModel, xApiKey: String,clientSecret: String, url: String)
            : s_2<LoginResponseModel> =
        restApiService.doLogin(loginRequestModel, xApiKey,
            getUserAgent(),getAuthorization(xApiKey,clientSecret), url)


    /**
     * Only logout and refresh send the cookie; login and patient profile send a request model
     * instead.
     */
    suspend fun doLogout(xApiKey: String,cookie: String,clientSecret: String, url: String)
            : s_2<LogoutResponseModel> =
        restApiService.logout(xApiKey, getUserAgent(),getAuthorization(xApiKey,clientSecret), cookie, url)

    suspend fun doPatientProfile(
        mfaVerificationRequestModel: MfaVerificationRequestModel,
        xApiKey: String,
        clientSecret: String,
        url: String
    )
            : s_2<PatientProfileResponseModel> =
        restApiService.doPatientProfile(
            mfaVerificationRequestModel,
            xApiKey,
            getUserAgent(),
            getAuthorization(xApiKey, clientSecret), url)

    suspend fun doRefresh(xApiKey: String,cookie: String,clientSecret: String, url: String)
            : s_2<RefreshTokenResponseModel> =
        restApiService.doRefresh(xApiKey, getUserAgent(),getAuthorization(xApiKey,clientSecret), cookie, url)
}
