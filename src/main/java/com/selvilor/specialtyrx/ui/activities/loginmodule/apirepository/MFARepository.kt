/*
 * Gives callers the login, logout, patient profile and token refresh requests. Each one runs
 * through invokeApi, inherited from CvsSdkBaseRepository, and returns its l_2 result. Every method
 * builds a new MFADataSource around the shared mfaService, so nothing from one request carries
 * over to the next.
 */
package com.selvilor.specialtyrx.ui.activities.loginmodule.apirepository

import com.obvitro.android.sdk.cvssdk.network.CvsSdkBaseRepository
import com.selvilor.specialtyrx.ui.activities.loginmodule.models.LoginRequestModel
import com.selvilor.specialtyrx.ui.activities.loginmodule.models.LoginResponseModel
import com.selvilor.specialtyrx.ui.activities.loginmodule.models.LogoutResponseModel
import com.selvilor.specialtyrx.ui.activities.loginmodule.models.MfaVerificationRequestModel
import com.selvilor.specialtyrx.ui.activities.loginmodule.models.PatientProfileResponseModel
import com.selvilor.specialtyrx.ui.activities.loginmodule.models.RefreshTokenResponseModel

import ua.l_2

class MFARepository constructor(private val mfaService: MFAService) : CvsSdkBaseRepository() {

    suspend fun doLogin(loginRequestModel: LoginRequestModel, xApiKey: String,clientSecret: String,
                        url: String)
            : l_2<LoginResponseModel> =
        invokeApi {
            MFADataSource(mfaService).doLogin(loginRequestModel, xApiKey,clientSecret, url)
        }

    /**
     * This method takes clientSecret before cookie, while MFADataSource takes cookie first. Both
     * are Strings, so the reordering in the call below has to be kept by hand, because the
     * compiler cannot catch a swap.
     */
    suspend fun doLogout(xApiKey: String,clientSecret: String,cookie: String, url: String)
            : l_2<LogoutResponseModel> =
        invokeApi {
            MFADataSource(mfaService).doLogout(xApiKey, cookie,clientSecret, url)
        }

    suspend fun doPatientProfile(
        mfaVerificationRequestModel: MfaVerificationRequestModel,
        xApiKey: String,
        clientSecret: String,
        url: String
    )
            : l_2<PatientProfileResponseModel> =
        invokeApi {
            MFADataSource(mfaService).doPatientProfile(mfaVerificationRequestModel, xApiKey, clientSecret,url)
        }

    /**
     * This uses the same parameter reordering as doLogout: cookie and clientSecret change places
     * in the data-source call.
     */
    suspend fun doRefresh(xApiKey: String,clientSecret: String,cookie: String, url: String)
            : l_2<RefreshTokenResponseModel> =
        invokeApi {
            MFADataSource(mfaService).doRefresh(xApiKey, cookie, clientSecret, url)
        }
}
