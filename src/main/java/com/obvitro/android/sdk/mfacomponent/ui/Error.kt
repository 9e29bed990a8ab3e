/*
 * A closed set of entry-validation errors, each bundling string resource ids for a heading, a
 * message, a retry prompt and a footer, so a screen can pick all its error text by matching on one
 * case.
 */
package com.obvitro.android.sdk.mfacomponent.ui

import androidx.annotation.StringRes
import com.selvilor.specialtyrx.R

/**
 * errorMessageId has a default, so no case passes it and all four cases share R.string.error_text
 * as the heading.
 */
sealed class Error(
    @StringRes
    val errorMessageId: Int = R.string.error_text,
    @StringRes
    val messageId: Int,
    @StringRes
    val retryMessageId: Int,
    @StringRes
    val footerMessageId:Int,
) {
    object Blank : Error(
        messageId = R.string.no_code_entered_text,
        retryMessageId = R.string.try_again_text,
        footerMessageId = R.string.enter_all_number_text,
    )

    /**
     * Message and footer use the same string here, as they do in InvalidChars.
     */
    object InvalidLength : Error(
        messageId = R.string.enter_all_number_text,
        retryMessageId = R.string.try_again_text,
        footerMessageId = R.string.enter_all_number_text,
    )

    object InvalidChars : Error(
        messageId = R.string.number_only_warn_text,
        retryMessageId = R.string.try_again_text,
        footerMessageId = R.string.number_only_warn_text,
    )

    object Unknown : Error(
        messageId = R.string.something_not_right_text,
        retryMessageId = R.string.try_again_text,
        footerMessageId = R.string.enter_all_number_text,
    )
}
