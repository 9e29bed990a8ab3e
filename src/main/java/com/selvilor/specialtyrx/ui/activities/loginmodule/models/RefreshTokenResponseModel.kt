/*
 * Parsed reply of MFAService.doRefresh: a status pair plus the new token, its ID and exp.
 */
package com.selvilor.specialtyrx.ui.activities.loginmodule.models

import com.google.gson.annotations.SerializedName

/**
 * exp is kept as a string, so any time arithmetic needs an explicit parse first.
 */
data class RefreshTokenResponseModel(


    @SerializedName("statusCode")
    val statusCode: String,

    @SerializedName("statusDescription")
    val statusDescription: String,

    @SerializedName("tokenID")
    val tokenID: String,

    @SerializedName("token")
    val token: String,

    @SerializedName("exp")
    val exp: String
) {}
