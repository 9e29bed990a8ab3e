/*
 * Outermost refresh-token request body, nesting data, then inputReq, then lob.
 */
package com.selvilor.specialtyrx.api.repository.login.models

import androidx.annotation.Keep

@Keep
data class RefreshTokenRequestModel(
    val `data`: RefreshTokenData
)
