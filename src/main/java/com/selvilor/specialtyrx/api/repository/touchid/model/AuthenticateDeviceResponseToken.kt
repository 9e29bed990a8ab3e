/*
 * Gson fills the token type and access token from snake_case keys; absent keys leave empty
 * strings.
 */
package com.selvilor.specialtyrx.api.repository.touchid.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class AuthenticateDeviceResponseToken(
    @SerializedName("token_type")
    val tokenType: String = "",
    @SerializedName("access_token")
    val accessToken: String = ""
)
