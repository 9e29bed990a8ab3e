/*
 * Top-level guest-token reply, with status code and description strings plus the nested data
 * wrapper.
 */
package com.selvilor.specialtyrx.ui.activities.loginmodule.models

import androidx.annotation.Keep

@Keep
data class GuestTokenResponseModel(
    val statusCode: String,
    val statusDescription: String,
    val data: GuestTokenResponseData
)
