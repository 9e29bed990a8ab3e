/*
 * Fetches an account balance and a refreshed token through two repositories and publishes each
 * outcome as a sealed state in a read-only StateFlow. Each fetch launches a coroutine in
 * viewModelScope, calls its repository, and hands the returned Result to a processing method. That
 * method maps status "0000" to Success and any other outcome to Error. A failed Result is turned
 * into a ServiceErrorModel by getServiceErrorModel, and a thrown exception becomes Error with code
 * "9999". Both flows stay at Empty until a fetch completes.
 */
package com.selvilor.specialtyrx.ui.activities.homemodule

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.obvitro.android.sdk.cvssdk.network.CvsSdkRetrofitThrowable
import com.selvilor.specialtyrx.R
import com.selvilor.specialtyrx.SpecialtyRxApp
import com.selvilor.specialtyrx.api.repository.login.LoginRepository
import com.selvilor.specialtyrx.api.repository.login.ServiceErrorModel
import com.selvilor.specialtyrx.api.repository.login.models.RefreshTokenResponseModel
import com.selvilor.specialtyrx.api.repository.profile.ProfileRepository
import com.selvilor.specialtyrx.api.repository.profile.models.GetBalanceResponseModel
import com.google.gson.Gson
import dagger.hilt.android.lifecycle.HiltViewModel
import app.support.ApiHelper
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import retrofit2.HttpException

@HiltViewModel
class HomePageViewModel  @Inject constructor(
    private val profileRepository: ProfileRepository,
    private val mfaRepository: LoginRepository
    ) : ViewModel() {
    /**
     * Read once, at construction, from SpecialtyRxApp string resources; both fetches send these
     * two values.
     */
    private val apigeeConsumerKey: String = SpecialtyRxApp.getInstance()
        .getString(R.string.apigee_consumer_key)
    private val apiV2ClientId: String = SpecialtyRxApp.getInstance()
        .getString(R.string.api_v2_client_id)

    /**
     * Only this class writes it, and balanceStateFlow exposes it read-only, so collectors see
     * Empty until fetchBalance writes Success or Error.
     */
    private val balanceState: MutableStateFlow<BalanceState> =
        MutableStateFlow(BalanceState.Empty())

    val balanceStateFlow: StateFlow<BalanceState>
        get() = balanceState


    sealed class BalanceState {
        /**
         * Here Empty is only created with its default null model.
         */
        data class Empty(val empty: GetBalanceResponseModel? = null) : BalanceState()
        data class Success(val data: GetBalanceResponseModel) : BalanceState()
        /**
         * errorContent holds the service status description when one exists; the "9999" exception
         * paths leave it at its default empty string.
         */
        data class Error(
            val errorCode: String,
            val errorType: String,
            val errorContent: String? = ""
        ) : BalanceState()
    }

    private val refreshTokenState: MutableStateFlow<RefreshTokenState> = MutableStateFlow(
        RefreshTokenState.Empty())

    val refreshTokenStateFlow: StateFlow<RefreshTokenState>
        get() = refreshTokenState

    /**
     * Error has no content field, so the refresh path puts the status description where the error
     * type goes.
     */
    sealed class RefreshTokenState {
        data class Empty(val empty: RefreshTokenResponseModel? = null) : RefreshTokenState()
        data class Success(var data: RefreshTokenResponseModel) : RefreshTokenState()
        data class Error(
            val errorCode: String,
            val errorType: String,
        ) : RefreshTokenState()

    }

    /**
     * A null or blank error body builds the model from the throwable's code and message, so
     * errorCode 401 becomes status code "401". Otherwise Gson parses the body, and a body that is
     * not valid JSON throws out of here into the caller's catch.
     */
    fun getServiceErrorModel(exception: CvsSdkRetrofitThrowable): ServiceErrorModel {
        return if (exception.errorBodyJsonString.isNullOrBlank()) {
            ServiceErrorModel("${exception.errorCode}", exception.errorMessage, null)
        } else {
            Gson().fromJson(exception.errorBodyJsonString, ServiceErrorModel::class.java)
        }
    }

    /**
     * Each call launches a separate coroutine, so overlapping calls may finish in any order, and
     * the last one to write sets the state.
     */
    fun fetchBalance() {
        viewModelScope.launch {
            try {
                val patientTypeRequestModel = ApiHelper.buildPatientTypeRequest()

                val response = profileRepository.getAccountBalance(
                    patientTypeRequestModel,
                    apigeeConsumerKey,
                    apiV2ClientId,
                    ApiHelper.getBearerHeader()
                )
                processBalanceResponse(response)
            } catch (e: HttpException) {
                // Listed before the general Exception catch so that the HTTP code is kept: a 503
                // becomes type "Exception: 503".
                balanceState.value =
                    BalanceState.Error("9999", "Exception: ${e.code()}")
            } catch (e: Exception) {
                // Also receives a ClassCastException from processBalanceResponse when the failure
                // is not a CvsSdkRetrofitThrowable.
                balanceState.value =
                    BalanceState.Error("9999", "Exception: $e")
            }
        }
    }

    private fun processBalanceResponse(response: Result<GetBalanceResponseModel>) {
        if (response.isSuccess) {

            // Only status "0000" counts as success. Any other code, such as "1001", becomes Error
            // with that code, an empty type and the status description as content.
            response.getOrNull()?.let { getBalanceResponseModel ->
                if (getBalanceResponseModel.data.getAccountBalance.statusCode == "0000") {
                    balanceState.value =
                        BalanceState.Success(getBalanceResponseModel)
                } else {
                    balanceState.value =
                        BalanceState.Error(
                            getBalanceResponseModel.data.getAccountBalance.statusCode,
                            "",
                            getBalanceResponseModel.data.getAccountBalance.statusDescription
                        )
                }
            }
        } else {
            // The cast expects the failure to be a CvsSdkRetrofitThrowable; any other throwable
            // throws here and ends in fetchBalance's catch.
            val cvsSdkRetrofitThrowable =
                response.exceptionOrNull() as CvsSdkRetrofitThrowable
            val serviceError = getServiceErrorModel(cvsSdkRetrofitThrowable)

            // The type falls back in order: the first fault error's type, then the fault's own
            // type, then "".
            balanceState.value =
                BalanceState.Error(
                    serviceError.statusCode,
                    serviceError.fault?.errors?.firstOrNull()?.type ?: serviceError.fault?.type ?: "",
                    serviceError.statusDescription
                )

        }
    }

    /**
     * Unlike the consumer key and client id, route and lob are read from resources on every call.
     */
    fun fetchRefreshToken() {

        viewModelScope.launch {
            try {
                val route = SpecialtyRxApp.getInstance().getString(R.string.api_v2_route)
                val lob = SpecialtyRxApp.getInstance()
                    .getString(R.string.api_v2_req_param_lob)

                val response =
                    mfaRepository.doRefreshToken(
                        apigeeConsumerKey,
                        apiV2ClientId,
                        ApiHelper.getAccessTokenParam(),
                        route,
                        lob
                    )

                processRefreshTokenResponse(response)
            } catch (e: retrofit2.HttpException) {
                // Same "9999" mapping as fetchBalance: the HTTP code is embedded in the type text.
                refreshTokenState.value =
                    RefreshTokenState.Error("9999", "Exception: ${e.code()}")
            } catch (e: Exception) {
                refreshTokenState.value =
                    RefreshTokenState.Error("9999", "Exception: $e")
            }
        }
    }

    private fun processRefreshTokenResponse(response: Result<RefreshTokenResponseModel>) {
        if (response.isSuccess) {
            // "0000" gives Success. Any other code puts the status description into Error's type
            // slot, because this Error has no content field.
            response.getOrNull()?.let { refreshTokenResponseModel ->
                if (refreshTokenResponseModel.statusCode == "0000") {
                    refreshTokenState.value =
                        RefreshTokenState.Success(refreshTokenResponseModel)
                } else {
                    refreshTokenState.value =
                        RefreshTokenState.Error(
                            refreshTokenResponseModel.statusCode, refreshTokenResponseModel.statusDescription
                        )
                }
            }
        } else {
            val cvsSdkRetrofitThrowable =
                response.exceptionOrNull() as CvsSdkRetrofitThrowable
            val serviceError = getServiceErrorModel(cvsSdkRetrofitThrowable)

            // When there is no fault type, the description is prefixed with "-", so "Token
            // expired" becomes "-Token expired".
            refreshTokenState.value = RefreshTokenState.Error(
                serviceError.statusCode,  serviceError.fault?.type ?: "-${serviceError.statusDescription}"
            )
        }
    }
  
}
