/*
 * Wraps the password-change input with an idType; Gson writes input under the key
 * updatePasswordInput.
 */
package com.selvilor.specialtyrx.api.repository.updatepassword.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class UpdatePasswordRequestData(
    val idType: String,
    @SerializedName("updatePasswordInput")
    val input: UpdatePasswordRequestInput
)
