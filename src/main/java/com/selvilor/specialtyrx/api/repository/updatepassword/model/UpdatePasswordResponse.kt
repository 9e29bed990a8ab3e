/*
 * Response envelope whose two status strings default to empty; data has no default.
 */
package com.selvilor.specialtyrx.api.repository.updatepassword.model

import androidx.annotation.Keep

@Keep
data class  UpdatePasswordResponse (
    val statusCode: String ="",
    val statusDescription: String =""  ,
    val data: UpdatePasswordResponseData
)
