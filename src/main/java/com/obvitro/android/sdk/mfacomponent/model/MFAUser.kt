package com.obvitro.android.sdk.mfacomponent.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class MFAUser(
    val firstName: String,
    val tokenLength: Int = 6,
    val mfaOTPSessionKey: String = "",
    var baseUrl: String = "",
    var apiKey: String = "",
    val communicationDetail: HashMap<String, String> = HashMap(),
    var environment: String = "prod"
): Parcelable {
    companion object {
        const val FIRST_NIBBLE_POS = 4
        const val SECOND_NIBBLE_POS = 8
        const val THIRD_NIBBLE_POS = 12
        const val SPACE = " "
        const val OPEN_BRACES = "("
        const val CLOSE_BRACES = ")"
        const val POSITION_ZERO = 0
    }

    // Formats the SMS number, e.g. "5551234567" becomes "(555)123 4567"
    fun formatPhoneNumber(): String {
        // A missing "sms" entry becomes an empty string, which is returned unformatted below.
        val phoneNumber = communicationDetail["sms"] ?: ""
        // The number needs at least 10 characters to be formatted; a shorter one is returned as
        // it is. An 11-digit "15551234567" keeps its leading digit: "1(555)123 4567".
        if (phoneNumber.length < 10) return phoneNumber
        var updatedPhoneNumber = phoneNumber.substring(POSITION_ZERO, phoneNumber.length - 4)
        val lastFourChars = phoneNumber.substring(phoneNumber.length - 4, phoneNumber.length)
        updatedPhoneNumber += SPACE + lastFourChars
        // After the space is added, the last 8 characters are "123 4567", so the ")" goes in front
        // of them.
        val nextFourChars = updatedPhoneNumber.substring(
            POSITION_ZERO,
            updatedPhoneNumber.length - 8
        )
        val endFourChars = updatedPhoneNumber.substring(
            updatedPhoneNumber.length - SECOND_NIBBLE_POS,
            updatedPhoneNumber.length
        )
        updatedPhoneNumber =
            nextFourChars + CLOSE_BRACES + endFourChars

        // The last 12 characters are "555)123 4567", so any leading digits before them stay ahead
        // of the "(".
        val codeChars = updatedPhoneNumber.substring(
            POSITION_ZERO,
            updatedPhoneNumber.length - THIRD_NIBBLE_POS
        )
        val numberChars = updatedPhoneNumber.substring(
            updatedPhoneNumber.length - THIRD_NIBBLE_POS,
            updatedPhoneNumber.length
        )
        updatedPhoneNumber =
            codeChars + OPEN_BRACES + numberChars
        return updatedPhoneNumber
    }
}
