/*
 * Top-level Gson body returned by getAccountBalance, with the payload nested under "data".
 */
package com.selvilor.specialtyrx.api.repository.profile.models

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class GetBalanceResponseModel(
    @SerializedName("data") val data: GetBalanceResponseData
)
