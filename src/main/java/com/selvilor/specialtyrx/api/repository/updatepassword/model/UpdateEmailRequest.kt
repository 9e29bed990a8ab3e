/*
 * Wraps the email-update input under the JSON data key for updateEmail.
 */
package com.selvilor.specialtyrx.api.repository.updatepassword.model

import androidx.annotation.Keep

@Keep
data class UpdateEmailRequest(
    val data: UpdateEmailRequestData
)
