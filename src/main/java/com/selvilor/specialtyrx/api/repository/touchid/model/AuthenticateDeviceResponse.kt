package com.selvilor.specialtyrx.api.repository.touchid.model

import androidx.annotation.Keep
import com.selvilor.specialtyrx.ui.activities.loginmodule.models.LoginResponseAdditionalData

/**
 * Device sign-in reply, shaped like the login reply: status fields beside data.response, which
 * holds the token and the user's additional data.
 */
@Keep
data class AuthenticateDeviceResponse(
    val statusCode: String = "",
    val statusDescription: String = "",
    val data: Data? = null
) {
    @Keep
    data class Data(val response: Content? = null)

    @Keep
    data class Content(
        val token: AuthenticateDeviceResponseToken? = null,
        val additionalData: LoginResponseAdditionalData? = null
    )
}
