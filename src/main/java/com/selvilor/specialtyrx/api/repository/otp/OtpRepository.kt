/*
 * Sends OTP generate and validate requests through OtpService, each wrapped in the inherited
 * invokeApi block. Both methods read the client id and API key from string resources through
 * SpecialtyRxApp.instance, so the application instance must exist before either is called.
 * Generation also sends a grid value and a caller-supplied authorization header.
 */
package com.selvilor.specialtyrx.api.repository.otp

import app.support.ApiHelper
import com.obvitro.android.sdk.cvssdk.network.CvsSdkBaseRepository
import com.selvilor.specialtyrx.R
import com.selvilor.specialtyrx.SpecialtyRxApp
import com.selvilor.specialtyrx.api.repository.otp.models.GenerateOtpRequestModel
import com.selvilor.specialtyrx.api.repository.otp.models.ValidateOtpRequestModel

class OtpRepository(val service: OtpService): CvsSdkBaseRepository() {

    /**
     * The authorization value goes into the header exactly as the caller passes it. The result is
     * whatever invokeApi builds from the service call's Response.
     */
    suspend fun generateOtp(model: GenerateOtpRequestModel, authorization: String, clientFingerPrintId: String) =
        invokeApi {
            // The resources are read inside the block on every call, not cached, so each request
            // uses the current values.
            val clientId = SpecialtyRxApp.instance.getString(R.string.api_v2_client_id)
            val apiKey = SpecialtyRxApp.instance.getString(R.string.apigee_consumer_key)
            val grid = SpecialtyRxApp.instance.getString(R.string.api_v2_grid)
            // Passes the cookie explicitly, reading ApiHelper.getAccessTokenParam() at call time. The
            // experience id, sensor and URL defaults are left in place.
            service.generateOtpCode(
                generateOtpRequestModel = model,
                clientId = clientId,
                apiKey = apiKey,
                xGrid = grid,
                authorization = authorization,
                clientFingerPrintId = clientFingerPrintId,
                cookie = ApiHelper.getAccessTokenParam()
                )
        }

    /**
     * Sends no authorization or x-grid header. Like generation, it passes the cookie explicitly
     * and leaves the experience id, sensor data, user agent and URL to the service defaults, which
     * differ from generation's.
     */
    suspend fun validateOtp(model: ValidateOtpRequestModel, clientFingerPrintId: String) =
        invokeApi {
            val clientId = SpecialtyRxApp.instance.getString(R.string.api_v2_client_id)
            val apiKey = SpecialtyRxApp.instance.getString(R.string.apigee_consumer_key)
            service.validateOtpCode(
                validateOtpRequestModel = model,
                clientId = clientId,
                apiKey = apiKey,
                clientFingerPrintId = clientFingerPrintId,
                cookie = ApiHelper.getAccessTokenParam()
                )
        }
}
