/*
 * Request body that Gson serializes with a ProfileRequestData nested under the JSON key "data".
 */
package com.selvilor.specialtyrx.api.repository.profile.models

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class PatientTypeI90RequestModel(
	@SerializedName("data")
	val data: ProfileRequestData
)
