/*
 * Outermost login request body; data is a var, so the wrapper can be reassigned after
 * construction.
 */
package com.selvilor.specialtyrx.ui.activities.loginmodule.models

import androidx.annotation.Keep

@Keep
data class LoginRequestModel(
    var data: LoginRequestData
)
