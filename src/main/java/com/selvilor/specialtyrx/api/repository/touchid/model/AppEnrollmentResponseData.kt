/*
 * Inner enrollment result holding an ID, three keys and a user name; any field left unset reads as
 * an empty string.
 */
package com.selvilor.specialtyrx.api.repository.touchid.model

import androidx.annotation.Keep

@Keep
data class AppEnrollmentResponseData(
    val id: String = "",
    val incrementalKey: String = "",
    val randomKey: String = "",
    val registrationKey: String = "",
    val userName: String = ""
)
