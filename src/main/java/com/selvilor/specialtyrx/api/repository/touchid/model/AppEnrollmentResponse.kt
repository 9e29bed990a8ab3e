/*
 * Enrollment result: a status code, a description and nested data, each defaulting to empty
 * values.
 */
package com.selvilor.specialtyrx.api.repository.touchid.model

import androidx.annotation.Keep

@Keep
data class AppEnrollmentResponse(
    val statusCode: String = "",
    val statusDescription: String = "",
    val data: AppEnrollmentResponseDataOutput = AppEnrollmentResponseDataOutput()
)
