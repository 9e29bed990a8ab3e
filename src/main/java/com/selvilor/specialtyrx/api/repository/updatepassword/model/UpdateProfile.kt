/*
 * Pairs status code and description with an optional Fault, null unless set.
 */
package com.selvilor.specialtyrx.api.repository.updatepassword.model

import androidx.annotation.Keep
import com.obvitro.android.sdk.mfacomponent.model.Fault

@Keep
data class UpdateProfile(
    val fault: Fault? = null,
    val statusCode: String,
    val statusDescription: String
)
