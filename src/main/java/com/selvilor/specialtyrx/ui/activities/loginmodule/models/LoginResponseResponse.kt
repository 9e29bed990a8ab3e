/*
 * Inner login payload holding the MFA session key, contact details, token and status fields, all
 * nullable. The two helpers search the communication details for a masked contact value.
 */
package com.selvilor.specialtyrx.ui.activities.loginmodule.models

import androidx.annotation.Keep

@Keep
data class LoginResponseResponse(
    val mfaOTPSessionKey: String?,
    val communicationDetails: List<LoginResponseCommunicationDetail>?,
    val kmsi: String?,
    val encId: String?,
    val accountMergedRequired: String?,
    val rememberMeToken: String?,
    val maskUserId: String?,
    val additionalData: LoginResponseAdditionalData?,
    val mnoEnabled: String?,
    val token: LoginResponseToken?,
    val responseStatusCode: String?,
    val responseStatusDescription: String?
) {
    /**
     * Returns the value of the first detail keyed "email", or null.
     */
    fun getMaskedEmail(): String? {
        return communicationDetails?.find { it.key == "email" }?.value
    }

    /**
     * Same lookup for key "sms"; null if the list is null or nothing matches.
     */
    fun getMaskedPhoneNumber(): String? {
        return communicationDetails?.find { it.key == "sms" }?.value
    }
}
