/*
 * Sends login, MFA-token, guest-token, refresh-token and logout requests to an auth backend and
 * returns each outcome as a Result. Every method runs its work inside invokeApi from
 * CvsSdkBaseRepository. It picks one experience ID constant, appends it to the URL built from
 * AUTH_PATH, and forwards the caller's values with that ID to the matching MFAService call. The
 * class keeps no state of its own, and nothing here enforces an order between the calls.
 */
package com.selvilor.specialtyrx.api.repository.login

import app.support.ApiHelper
import com.obvitro.android.sdk.cvssdk.network.CvsSdkBaseRepository
import com.selvilor.specialtyrx.api.repository.login.models.LogoutRequestData
import com.selvilor.specialtyrx.api.repository.login.models.LogoutRequestInput
import com.selvilor.specialtyrx.api.repository.login.models.LogoutRequestModel
import com.selvilor.specialtyrx.api.repository.login.models.LogoutRequestToken
import com.selvilor.specialtyrx.api.repository.login.models.LogoutResponseModel
import com.selvilor.specialtyrx.api.repository.login.models.RefreshTokenData
import com.selvilor.specialtyrx.api.repository.login.models.RefreshTokenInputReq
import com.selvilor.specialtyrx.api.repository.login.models.RefreshTokenRequestModel
import com.selvilor.specialtyrx.api.repository.login.models.RefreshTokenResponseModel
import com.selvilor.specialtyrx.ui.activities.loginmodule.models.GuestTokenRequestModel
import com.selvilor.specialtyrx.ui.activities.loginmodule.models.GuestTokenResponseModel
import com.selvilor.specialtyrx.ui.activities.loginmodule.models.LoginRequestModel
import com.selvilor.specialtyrx.ui.activities.loginmodule.models.LoginResponseModel
import com.selvilor.specialtyrx.ui.activities.loginmodule.models.SendMFATokenRequestModel
import javax.inject.Inject

/**
 * MFAService arrives by injection and is the only collaborator that performs requests.
 */
class LoginRepository @Inject constructor(
    private val mfaService: MFAService
) : CvsSdkBaseRepository() {

    suspend fun doLogin(
        model: LoginRequestModel,
        clientFingerPrintId: String,
        apiKey: String,
        clientId: String,
        appName:String,
        route:String
    ): Result<LoginResponseModel> {
        // The block's value is the MFAService result, which invokeApi turns into the Result
        // declared in the signature.
        return invokeApi {
            // Unlike the other methods, exp is used only in the URL and is not also passed as its
            // own argument.
            val exp = LOGIN_EXPERIENCE_ID
            // The experience ID is joined straight onto the buildMfaUrl result, with no separator
            // added here.
            val fullURL =
                ApiHelper.buildMfaUrl(AUTH_PATH) + exp
            // DEVICE_TYPE is fixed to "ANDROID" here rather than taken from the caller, and
            // fullURL is passed by name (url) after the positional arguments.
            mfaService.doLogin(
                model,
                clientFingerPrintId,
                apiKey,
                clientId,
                appName,
                DEVICE_TYPE,route, url =
                fullURL)
        }
    }
    suspend fun sendMFAToken(
        model: SendMFATokenRequestModel,
        deviceId: String,
        apiKey: String,
        clientId: String,
        route: String,
    ): Result<LoginResponseModel> {
        // exp goes both into the URL and as a separate argument to sendMFAToken.
        return invokeApi {
            // This constant equals LOGIN_EXPERIENCE_ID, so this call builds the same fullURL as
            // doLogin.
            val exp = SEND_MFA_TOKEN_EXPERIENCE_ID
            val fullURL =
               ApiHelper.buildMfaUrl(AUTH_PATH) + exp
            mfaService.sendMFAToken(
                model,
                deviceId,
                apiKey,
                clientId,
                exp,
                DEVICE_TYPE,
                route,
                url = fullURL
            )
        }
    }
    /**
     * Takes no clientId, route or device type, so none of these reach getGuestToken.
     */
    suspend fun getGuestToken(
        model: GuestTokenRequestModel,
        apiKey: String,
        visitorId: String,
        channel: String,
        ): Result<GuestTokenResponseModel> {
        return invokeApi {
            val exp = GUEST_TOKEN_EXPERIENCE_ID
            val fullURL =
               ApiHelper.buildMfaUrl(AUTH_PATH) + exp
            mfaService.getGuestToken(
                model,
                apiKey,
                visitorId,
                channel,
         exp,
               url = fullURL
            )
        }
    }
    suspend fun doRefreshToken(
        apiKey: String,
        clientId: String,
        cookie: String,
        route: String,
        lob: String
    ): Result<RefreshTokenResponseModel> {
        return invokeApi {
            // The request body is built here from lob alone; apiKey, clientId, cookie and route
            // travel as separate arguments.
            val model =  RefreshTokenRequestModel(
                data = RefreshTokenData(
                    inputReq = RefreshTokenInputReq(
                        lob
                    )
                )
            )
            val exp = REFRESH_TOKEN_EXPERIENCE_ID
            val fullURL =
                ApiHelper.buildMfaUrl(AUTH_PATH) + exp
            // The caller's cookie is forwarded unchanged next to exp and route.
            mfaService.doRefreshToken(
                model,
                apiKey,
                clientId,
                exp,
                cookie,
                route,
                url = fullURL
            )
        }
    }

    suspend fun doLogout(
        apiKey: String,
        clientId: String,
        accessToken: String,
        authorization: String
    ): Result<LogoutResponseModel> {
        return invokeApi {
            // The body holds a one-element token list whose only entry is accessToken.
            val model = LogoutRequestModel(
                data = LogoutRequestData(
                    input = LogoutRequestInput(
                        tokens = listOf(
                            LogoutRequestToken(
                                value = accessToken
                            )
                        )
                    )
                )
            )
            val exp = LOGOUT_EXPERIENCE_ID
            val fullURL =
                ApiHelper.buildMfaUrl(AUTH_PATH) + exp
            // authorization is passed separately from accessToken, which travels only inside the
            // body.
            mfaService.logout(
                model,
                apiKey,
                clientId,
                exp,
                authorization,
                url = fullURL
            )
        }
    }

    /**
     * Each experience ID is the final segment of its method's URL, and each method except doLogin
     * also passes it as an argument.
     */
    companion object {
        const val AUTH_PATH = "auth"
        const val DEVICE_TYPE = "ANDROID"
        const val LOGIN_EXPERIENCE_ID = "59d81933-9e6b-4b1f-8893-788e5e0d344b"
        const val SEND_MFA_TOKEN_EXPERIENCE_ID = "59d81933-9e6b-4b1f-8893-788e5e0d344b"
        const val GUEST_TOKEN_EXPERIENCE_ID = "64ddbeb1-9b2a-4c74-8037-e98701f10f2b"
        const val REFRESH_TOKEN_EXPERIENCE_ID = "0ecad10e-2939-4d5d-a27d-b246b9fbdb1f"
        const val LOGOUT_EXPERIENCE_ID = "bee34bae-d82c-4a3b-af8c-a222c86b4e0b"
    }
}
