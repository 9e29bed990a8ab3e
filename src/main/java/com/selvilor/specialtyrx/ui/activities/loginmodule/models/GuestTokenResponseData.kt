/*
 * Wraps the guest-token content under the JSON key response, adding one nesting level.
 */
package com.selvilor.specialtyrx.ui.activities.loginmodule.models

import androidx.annotation.Keep

@Keep
data class GuestTokenResponseData(
    val response: GuestTokenResponseContent
)
