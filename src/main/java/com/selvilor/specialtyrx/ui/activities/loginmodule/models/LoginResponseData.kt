/*
 * Wraps the optional inner login payload, which may be null.
 */
package com.selvilor.specialtyrx.ui.activities.loginmodule.models

import androidx.annotation.Keep

@Keep
data class LoginResponseData(
    val response: LoginResponseResponse?
)
