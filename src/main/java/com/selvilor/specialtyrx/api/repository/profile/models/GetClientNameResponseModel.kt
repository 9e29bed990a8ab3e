/*
 * Gson maps the JSON keys "statusCode", "statusDescription" and "data" to this response, which
 * nests GetClientNameResponseData.
 */
package com.selvilor.specialtyrx.api.repository.profile.models

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class GetClientNameResponseModel(

	@SerializedName("statusCode")
	val statusCode: String,

	@SerializedName("statusDescription")
	val statusDescription: String,

	@SerializedName("data")
	val data: GetClientNameResponseData
)
