/*
 * Gson model of the balance response's data object, mapping its getAccountBalance entry to
 * BalanceInfo.
 */
package com.selvilor.specialtyrx.api.repository.profile.models

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class GetBalanceResponseData(
    @SerializedName("getAccountBalance") val getAccountBalance: BalanceInfo
)
