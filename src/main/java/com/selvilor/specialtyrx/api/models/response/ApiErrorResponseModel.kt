/*
 * Gson model for an API error body: status code, description and a nested ErrorModel fault.
 */
package com.selvilor.specialtyrx.api.models.response

import com.google.gson.annotations.SerializedName

data class ApiErrorResponseModel
    (
    @SerializedName("statusCode")
    var statusCode:String,

    @SerializedName("statusDescription")
    var statusDescription:String,

    @SerializedName("fault")
    var fault:ErrorModel
)
