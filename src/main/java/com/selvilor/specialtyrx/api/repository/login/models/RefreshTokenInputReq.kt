/*
 * Refresh-token request input, carrying only the lob string as it stands.
 */
package com.selvilor.specialtyrx.api.repository.login.models

import androidx.annotation.Keep

@Keep
data class RefreshTokenInputReq(
    val lob: String
)
