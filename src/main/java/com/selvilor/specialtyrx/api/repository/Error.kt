/*
 * Kept data holder for one error: type, title and field.
 */
package com.selvilor.specialtyrx.api.repository

import androidx.annotation.Keep

@Keep
data class Error(
    val type: String?,
    val title: String?,
    val field: String?
)
