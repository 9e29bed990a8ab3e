/*
 * Serialises the input under the updateProfileInput key and sends the default idType unless the
 * caller overrides it.
 */
package com.selvilor.specialtyrx.api.repository.updatepassword.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class UpdateEmailRequestData(
    @SerializedName("updateProfileInput")
    val input: UpdateEmailRequestInput,
    val idType: String = "SPL_HB_PATIENT_ID_TYPE"
)
