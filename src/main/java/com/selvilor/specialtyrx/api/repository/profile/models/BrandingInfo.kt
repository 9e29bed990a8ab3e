/*
 * Gson wrapper holding the clientInfo object that carries the client name.
 */
package com.selvilor.specialtyrx.api.repository.profile.models

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class BrandingInfo(
    @SerializedName("clientInfo") val clientInfo: ClientInfo
)
