/*
 * Gson model of the client-name response data, mapping its getPatientV2 entry to PatientV2.
 */
package com.selvilor.specialtyrx.api.repository.profile.models

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class GetClientNameResponseData(
    @SerializedName("getPatientV2") val getPatientV2: PatientV2
)
