/*
 * Holds the "idType" string that PatientTypeI90RequestModel sends inside its "data" field.
 */
package com.selvilor.specialtyrx.api.repository.profile.models

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class ProfileRequestData(
	@SerializedName("idType")
	val idType: String
)
