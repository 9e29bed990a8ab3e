package com.selvilor.specialtyrx.api.repository.profile.models

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * This class holds the all the payment history details
 *
 */

@Keep
data class PaymentsHistory (
    @SerializedName("currentBalanceAmount") val currentBalanceAmount: Double,
    @SerializedName("fsaEligibleAmount") val fsaEligibleAmount: String,
    @SerializedName("recentPaymentIndicator") val recentPaymentIndicator: String,
    @SerializedName("achAuthRequiredInd") val achAuthRequiredInd: String,
    @SerializedName("paymentAllowed") val paymentAllowed: String
)
