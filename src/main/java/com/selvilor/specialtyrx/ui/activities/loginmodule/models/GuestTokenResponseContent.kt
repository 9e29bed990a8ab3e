/*
 * Holds the inner guest-token payload that Gson fills by reflection, reading bfpCp from the JSON
 * key bfp_cp.
 */
package com.selvilor.specialtyrx.ui.activities.loginmodule.models

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class GuestTokenResponseContent(
    val bfp: String,
    @SerializedName("bfp_cp")
    val bfpCp: String,
    val visitorId: String,
    val fpId: String
)
