/*
 * Optional user details from a login reply; every field is nullable, so Gson leaves any missing
 * key as null.
 */
package com.selvilor.specialtyrx.ui.activities.loginmodule.models

import androidx.annotation.Keep

@Keep
data class LoginResponseAdditionalData(
    val careTeamPatientIndicator: String?,
    val lastName: String?,
    val dualHBSIndicator: String?,
    val lastLoginTs: String?,
    val firstName: String?,
    val emailAddress: String?
)
