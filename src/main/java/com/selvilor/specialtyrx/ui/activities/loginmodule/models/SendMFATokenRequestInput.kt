/*
 * Holds four read-only strings, the innermost level of SendMFATokenRequestModel.
 */
package com.selvilor.specialtyrx.ui.activities.loginmodule.models

data class SendMFATokenRequestInput(
    val flowName: String,
    val grantType: String,
    val lob: String,
    val authCode: String
)
