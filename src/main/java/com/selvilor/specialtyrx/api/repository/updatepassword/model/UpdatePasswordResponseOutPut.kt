/*
 * Innermost response object holding the single status string from updatePassword.
 */
package com.selvilor.specialtyrx.api.repository.updatepassword.model

import androidx.annotation.Keep

@Keep
data class UpdatePasswordResponseOutPut(
  val  status: String
)
