/*
 * Token fields from a refresh reply, all nullable strings, including expiry and issue times kept
 * as text.
 */
package com.selvilor.specialtyrx.api.repository.login.models

import androidx.annotation.Keep

@Keep
data class RefreshTokenResponseToken (
    val token_type: String?,
    val access_token: String?,
    val expires_in: String?,
    val issued_at: String?,
    val expire_at: String?
)
