/*
 * Top-level updateEmail response body; its data holds the updateProfile result.
 */
package com.selvilor.specialtyrx.api.repository.updatepassword.model

import androidx.annotation.Keep

@Keep
data class UpdateEmailResponse(val data: UpdateEmailResponseData)
