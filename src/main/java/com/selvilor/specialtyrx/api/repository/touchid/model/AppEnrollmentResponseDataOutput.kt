/*
 * Adds one nesting level, holding the enrollment result under response.
 */
package com.selvilor.specialtyrx.api.repository.touchid.model

import androidx.annotation.Keep

@Keep
data class AppEnrollmentResponseDataOutput(
    val response: AppEnrollmentResponseData = AppEnrollmentResponseData()
)
