/*
 * Carries a non-null MFA token, which Gson writes under the JSON key mfaToken.
 */
package com.selvilor.specialtyrx.ui.activities.loginmodule.models

import com.google.gson.annotations.SerializedName

data class MfaVerificationRequestModel(
    @SerializedName("mfaToken")
    val mfaToken: String
)
