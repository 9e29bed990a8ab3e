/*
 * Flat set of login credential and fingerprint strings, all non-null, serialized under their
 * property names.
 */
package com.selvilor.specialtyrx.ui.activities.loginmodule.models

import androidx.annotation.Keep

@Keep
data class LoginRequestInput(
    val flowName: String,
    val grantType: String,
    val lob: String,
    val userName: String,
    val password: String,
    val browserFingerPrint: String,
    val fp: String
)
