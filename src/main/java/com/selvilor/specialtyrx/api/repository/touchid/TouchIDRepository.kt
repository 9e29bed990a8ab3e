/*
 * Wraps each TouchIDService call in the inherited invokeApi so that callers get a Result instead
 * of a raw Retrofit Response. Both methods send one device id as both the visitor id and the
 * client fingerprint header.
 */
package com.selvilor.specialtyrx.api.repository.touchid

import com.obvitro.android.sdk.cvssdk.network.CvsSdkBaseRepository
import com.selvilor.specialtyrx.api.repository.touchid.model.AppEnrollmentRequest
import com.selvilor.specialtyrx.api.repository.touchid.model.AppEnrollmentResponse
import com.selvilor.specialtyrx.api.repository.touchid.model.AuthenticateDeviceRequest
import com.selvilor.specialtyrx.api.repository.touchid.model.AuthenticateDeviceResponse

class TouchIDRepository internal constructor(private val service: TouchIDService) : CvsSdkBaseRepository() {
    suspend fun authenticateDevice(request: AuthenticateDeviceRequest, apiKey: String): Result<AuthenticateDeviceResponse> {
        return invokeApi {
            // The device id is sent both as visitor id and as client fingerprint
            val deviceId = request.data.inputReq.deviceId
            this.service.authenticateDevice(request, deviceId, deviceId, apiKey)
        }
    }

    /**
     * Here the device id comes from the caller, not from the request body. The service takes the
     * api key before the two id arguments, unlike authenticateDevice.
     */
    suspend fun enrollDevice(
        request: AppEnrollmentRequest,
        apiKey: String,
        deviceId: String
    ): Result<AppEnrollmentResponse> {
        return invokeApi { this.service.enrollDevice(request, apiKey, deviceId, deviceId) }
    }
}
