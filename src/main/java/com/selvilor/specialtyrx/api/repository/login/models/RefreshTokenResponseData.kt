/*
 * Holds the refresh-token payload as the data part of a response model.
 */
package com.selvilor.specialtyrx.api.repository.login.models

import androidx.annotation.Keep

@Keep
data class RefreshTokenResponseData (
    val response: RefreshTokenResponseContent
    )
