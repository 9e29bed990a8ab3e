/*
 * Top-level updatePassword body, which nests the request data under a data key.
 */
package com.selvilor.specialtyrx.api.repository.updatepassword.model

import androidx.annotation.Keep

@Keep
data class UpdatePasswordRequest(
    val data: UpdatePasswordRequestData
)
