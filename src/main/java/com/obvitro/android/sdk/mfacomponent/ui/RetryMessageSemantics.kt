/*
 * Semantics block that passes the retry message text, unchanged, to r_2.N for the element it is
 * applied to.
 */
package com.obvitro.android.sdk.mfacomponent.ui

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import i1.r_2

internal class RetryMessageSemantics(private val retryMessage: String) :
    (SemanticsPropertyReceiver) -> Unit {
    override fun invoke(properties: SemanticsPropertyReceiver) {
        r_2.N(properties, retryMessage)
    }
}
