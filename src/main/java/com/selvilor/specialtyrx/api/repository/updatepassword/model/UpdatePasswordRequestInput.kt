/*
 * Holds the current and new password strings nested inside UpdatePasswordRequestData.
 */
package com.selvilor.specialtyrx.api.repository.updatepassword.model

import androidx.annotation.Keep

@Keep
data class UpdatePasswordRequestInput(
    val currentPassword: String,
    val newPassword: String,


    )
