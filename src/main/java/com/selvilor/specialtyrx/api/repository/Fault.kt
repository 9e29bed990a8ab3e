/*
 * Kept fault holder with type, title, moreInfo and a list of Error entries.
 */
package com.selvilor.specialtyrx.api.repository

import androidx.annotation.Keep

@Keep
data class Fault(
    val type: String?,
    val title: String?,
    val moreInfo: String?,
    val errors: List<Error>?
)
