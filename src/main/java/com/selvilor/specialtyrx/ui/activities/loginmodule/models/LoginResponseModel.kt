/*
 * Top-level login reply: status code and text, plus an optional data payload.
 */
package com.selvilor.specialtyrx.ui.activities.loginmodule.models

import androidx.annotation.Keep

@Keep
data class LoginResponseModel(
    val statusCode: String,
    val statusDescription: String,
    val data: LoginResponseData?
)
