package com.obvitro.android.sdk.mfacomponent.ui

import androidx.compose.ui.semantics.SemanticsPropertyReceiver

/**
 * Semantics block that sets nothing.
 */
internal val EmptySemantics: (SemanticsPropertyReceiver) -> Unit = {}
