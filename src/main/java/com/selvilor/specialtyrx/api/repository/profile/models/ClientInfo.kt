/*
 * Gson model for clientInfo, where clientName is nullable, so readers must handle its absence.
 */
package com.selvilor.specialtyrx.api.repository.profile.models

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class ClientInfo(
    @SerializedName("clientName") val clientName: String?
)
