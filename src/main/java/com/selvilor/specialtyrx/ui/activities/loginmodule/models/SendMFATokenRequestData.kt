/*
 * Nests one read-only SendMFATokenRequestInput under the property inputReq.
 */
package com.selvilor.specialtyrx.ui.activities.loginmodule.models

data class SendMFATokenRequestData(
    val inputReq: SendMFATokenRequestInput
)
