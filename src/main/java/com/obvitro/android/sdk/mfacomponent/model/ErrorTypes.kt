/*
 * Error kinds that Gson maps from the same-named JSON strings through SerializedName.
 */
package com.obvitro.android.sdk.mfacomponent.model

import com.google.gson.annotations.SerializedName

enum class ErrorTypes {
    @SerializedName("OTP_MISMATCH")
    OTP_MISMATCH,

    @SerializedName("MAX_ALLOWED_VALIDATION")
    MAX_ALLOWED_VALIDATION
}
