/*
 * Carries the new user ID; updateType defaults to a single USERNAME entry.
 */
package com.selvilor.specialtyrx.api.repository.updatepassword.model

import androidx.annotation.Keep

@Keep
data class UpdateEmailRequestInput(
    val newUserId: String,
    val updateType: List<String> = listOf("USERNAME")
)
