/*
 * Gson model of the getAccountBalance result: payment history plus a status code and description,
 * both held as strings.
 */
package com.selvilor.specialtyrx.api.repository.profile.models

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class BalanceInfo(
    @SerializedName("paymentsHistory") val paymentsHistory: PaymentsHistory,
    @SerializedName("statusCode") val statusCode: String,
    @SerializedName("statusDescription") val statusDescription: String
)
