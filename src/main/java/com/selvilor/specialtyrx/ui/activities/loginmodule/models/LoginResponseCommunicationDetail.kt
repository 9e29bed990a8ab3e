/*
 * Holds one key/value pair from the login communication details list.
 */
package com.selvilor.specialtyrx.ui.activities.loginmodule.models

import androidx.annotation.Keep

@Keep
data class LoginResponseCommunicationDetail(
    val key: String,
    val value: String
)
