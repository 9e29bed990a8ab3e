/*
 * Wraps the enrollment payload under one data field; omitting it builds a fully default payload.
 */
package com.selvilor.specialtyrx.api.repository.touchid.model

import androidx.annotation.Keep

@Keep
data class AppEnrollmentRequest(
    val data: AppEnrollmentRequestData = AppEnrollmentRequestData()
)
