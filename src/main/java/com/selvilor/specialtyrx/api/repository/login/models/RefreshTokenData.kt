/*
 * Wraps the refresh-token input under inputReq inside the request data.
 */
package com.selvilor.specialtyrx.api.repository.login.models

import androidx.annotation.Keep

@Keep
data class RefreshTokenData(
    val inputReq: RefreshTokenInputReq
)
