/*
 * Reads an MFA verification reply: a status pair plus an optional client state key and member
 * token.
 */
package com.selvilor.specialtyrx.ui.activities.loginmodule.models

import com.google.gson.annotations.SerializedName

data class MfaVerificationResponseModel(


    @SerializedName("statusCode")
    val statusCode: String,

    @SerializedName("statusDescription")
    val statusDescription: String,

    @SerializedName("clientStateKey")
    val clientStateKey: String? = null,

    @SerializedName("memberToken")
    val memberToken: String? = null
)
