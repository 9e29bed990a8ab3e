/*
 * Refresh-token response content, where iceTokenId and encId may be null but token is always
 * required.
 */
package com.selvilor.specialtyrx.api.repository.login.models

import androidx.annotation.Keep

@Keep
data class RefreshTokenResponseContent(
    val iceTokenId: String?,
    val encId: String?,
    val token: RefreshTokenResponseToken
)
