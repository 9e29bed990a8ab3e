/*
 * Parsed body of the reply to MFAService.logout: a status code and its description.
 */
package com.selvilor.specialtyrx.ui.activities.loginmodule.models

import com.google.gson.annotations.SerializedName

data class LogoutResponseModel(
    @SerializedName("statusCode")
    val statusCode: String,

    @SerializedName("statusDescription")
    val statusDescription: String

)
