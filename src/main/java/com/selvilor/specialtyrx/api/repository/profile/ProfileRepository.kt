/*
 * Fetches a patient's account balance and client name through ProfileService, each call wrapped in
 * invokeApi inherited from CvsSdkBaseRepository. Both methods send the same
 * PatientTypeI90RequestModel body and caller-supplied credentials. They differ only in the service
 * method and the path suffix appended to the URL from ApiHelper.buildMfaUrl("client").
 */
package com.selvilor.specialtyrx.api.repository.profile

import com.obvitro.android.sdk.cvssdk.network.CvsSdkBaseRepository
import com.selvilor.specialtyrx.api.repository.profile.models.PatientTypeI90RequestModel
import app.support.ApiHelper

class ProfileRepository(private val profileService: ProfileService): CvsSdkBaseRepository() {

    /**
     * authKey goes out unchanged as the authorization header, and the full endpoint URL is built
     * here because the service method declares no path.
     */
    suspend fun getAccountBalance(model: PatientTypeI90RequestModel, apiKey: String, clientId: String, authKey: String) = invokeApi {
        profileService.getAccountBalance(
            getAccountBalanceRequestModel = model,
            apiKey = apiKey,
            clientId = clientId,
            authorization = authKey,
            url = ApiHelper.buildMfaUrl("client") + "b915d806-1dae-40e3-9433-8d343100aeb9"
        )
    }

    suspend fun getClientName(model: PatientTypeI90RequestModel, apiKey: String, clientId: String, authKey: String) = invokeApi {
        profileService.getClientName(
            getClientNameRequestModel = model,
            apiKey = apiKey,
            clientId = clientId,
            authorization = authKey,
            url = ApiHelper.buildMfaUrl("client") + "380953c7-0a9d-4f58-9377-acb9a1729062"
        )
    }

    companion object

}
