/*
 * Token details whose Gson @SerializedName annotations map snake_case JSON keys such as
 * access_token onto these camelCase properties.
 */
package com.selvilor.specialtyrx.ui.activities.loginmodule.models

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class LoginResponseToken(
    @SerializedName("access_token")
    val accessToken: String?,
    @SerializedName("token_type")
    val tokenType: String?,
    @SerializedName("expires_at")
    val expiresAt: String?,
    @SerializedName("issued_at")
    val issuedAt: String?
)
