/*
 * Holds the updateProfile object found under the response's data key.
 */
package com.selvilor.specialtyrx.api.repository.updatepassword.model

import androidx.annotation.Keep

@Keep
data class UpdateEmailResponseData(val updateProfile: UpdateProfile)
