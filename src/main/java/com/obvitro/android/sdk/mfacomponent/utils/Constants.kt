/*
 * Companion-object string constants: an empty string, two error-code values and two contact-method
 * names.
 */
package com.obvitro.android.sdk.mfacomponent.utils

class Constants {
    companion object {
        const val EMPTY_STRING=""
        const val ERROR_CODE_5001="5001"
        const val ERROR_CODE_5004="5004"
        const val EMAIL="email"
        const val SMS="sms"
    }
}
