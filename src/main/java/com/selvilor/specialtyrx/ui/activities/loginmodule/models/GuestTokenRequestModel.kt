/*
 * Wraps GuestTokenRequestData as the data field of the request body.
 */
package com.selvilor.specialtyrx.ui.activities.loginmodule.models

import androidx.annotation.Keep

@Keep
data class GuestTokenRequestModel(
    var data: GuestTokenRequestData
)
