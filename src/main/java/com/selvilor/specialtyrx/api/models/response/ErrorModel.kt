/*
 * Serializable Gson error model; errors nests more ErrorModel entries, and every field may stay
 * null.
 */
package com.selvilor.specialtyrx.api.models.response

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class ErrorModel : Serializable
{
    @SerializedName("type")
    var type: String? = null

    @SerializedName("title")
    var title: String? = null

    @SerializedName("errors")
    var errors: List<ErrorModel>? = null
}
