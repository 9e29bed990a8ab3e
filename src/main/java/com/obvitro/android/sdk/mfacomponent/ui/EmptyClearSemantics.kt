package com.obvitro.android.sdk.mfacomponent.ui

import androidx.compose.ui.semantics.SemanticsPropertyReceiver

/*
 * Semantics function that does nothing.
 */
internal val EmptyClearSemantics: (SemanticsPropertyReceiver) -> Unit = {}
