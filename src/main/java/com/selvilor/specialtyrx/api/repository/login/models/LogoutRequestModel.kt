/*
 * Outermost logout request body: the model's data holds input, which holds tokens.
 */
package com.selvilor.specialtyrx.api.repository.login.models

import androidx.annotation.Keep

@Keep
data class LogoutRequestModel(
    val `data`: LogoutRequestData
)
