/*
 * Maps the JSON key updatePassword onto output, linking UpdatePasswordResponse to the status
 * holder.
 */
package com.selvilor.specialtyrx.api.repository.updatepassword.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class UpdatePasswordResponseData(

    @SerializedName("updatePassword")

    val output : UpdatePasswordResponseOutPut

    )
