/*
 * Semantics block that hands r_2.N the label "warning" when the icon is the ic_mfa_warn drawable
 * and "error" for every other resource id.
 */
package com.obvitro.android.sdk.mfacomponent.ui

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import com.selvilor.specialtyrx.R
import i1.r_2

internal class ErrorIconSemantics(private val imageRes: Int) :
    (SemanticsPropertyReceiver) -> Unit {
    override fun invoke(properties: SemanticsPropertyReceiver) {
        if (imageRes == R.drawable.ic_mfa_warn) {
            r_2.N(properties, "warning")
        } else {
            r_2.N(properties, "error")
        }
    }
}
