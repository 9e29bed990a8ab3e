/*
 * Wraps SendMFATokenRequestData as data, the top of a three-level read-only nesting.
 */
package com.selvilor.specialtyrx.ui.activities.loginmodule.models

data class SendMFATokenRequestModel(
    val data: SendMFATokenRequestData
)
