/*
 * Wraps the login input under the JSON key inputReq for serialization.
 */
package com.selvilor.specialtyrx.ui.activities.loginmodule.models

import androidx.annotation.Keep

@Keep
data class LoginRequestData(
    val inputReq: LoginRequestInput
)
