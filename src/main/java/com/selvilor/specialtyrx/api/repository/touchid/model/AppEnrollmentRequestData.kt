/*
 * Pairs a fixed default ID type with the nested enrollment input; either can be overridden.
 */
package com.selvilor.specialtyrx.api.repository.touchid.model

import androidx.annotation.Keep

@Keep
data class AppEnrollmentRequestData(
    val idType: String = "SPL_HB_PATIENT_ID_TYPE",
    val appAuthnEnrollmentInput: AppEnrollmentRequestInput = AppEnrollmentRequestInput()
)
