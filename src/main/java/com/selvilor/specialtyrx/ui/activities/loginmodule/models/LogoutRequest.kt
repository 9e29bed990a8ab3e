/*
 * Gson serializes the one access token under the JSON key access_token.
 */
package com.selvilor.specialtyrx.ui.activities.loginmodule.models

import com.google.gson.annotations.SerializedName

data class LogoutRequest(
    @SerializedName("access_token")
    val access_token: String
)
