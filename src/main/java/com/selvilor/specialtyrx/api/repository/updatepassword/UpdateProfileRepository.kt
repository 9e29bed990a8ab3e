package com.selvilor.specialtyrx.api.repository.updatepassword

import com.obvitro.android.sdk.cvssdk.network.CvsSdkBaseRepository
import com.selvilor.specialtyrx.api.repository.updatepassword.model.UpdatePasswordRequest
import com.selvilor.specialtyrx.api.repository.updatepassword.model.UpdatePasswordResponse
import retrofit2.Response

/**
 * Wraps UpdateProfileService calls so that failures come back as a Result instead of being thrown
 * to the caller.
 */
class UpdateProfileRepository(private val service: UpdateProfileService) : CvsSdkBaseRepository() {
    companion object {
        @JvmField
        val TAG: String = UpdateProfileRepository::class.java.simpleName
    }


    /**
     * Updates the user's password and returns the response.
     * @param request The [UpdatePasswordRequest] body.
     * @param api The x-api-key header.
     * @param deviceId The x-client-fingerprint-id header.
     * @param accessToken The Authorization header.
     * @return A [Result] wrapping the [UpdatePasswordResponse] body.
     */
    suspend fun updatePassword(
        request: UpdatePasswordRequest,
        api: String,
        deviceId: String,
        accessToken: String
    ): Result<UpdatePasswordResponse?> {
        // Only the four required arguments are passed, so the remaining headers and the URL come
        // from the service defaults.
        return invokeApi {
            service.updatePassword(request, api, deviceId, accessToken)
        }
    }
}
