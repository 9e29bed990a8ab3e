package com.obvitro.android.sdk.mfacomponent.ui

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import i1.r_2

/*
 * Semantics block applied to an element of the OTP screen.
 */
internal val InvisibleSemantics: (SemanticsPropertyReceiver) -> Unit = {
    r_2.p(it)
}
