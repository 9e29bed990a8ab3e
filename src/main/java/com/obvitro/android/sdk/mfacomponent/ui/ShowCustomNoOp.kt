package com.obvitro.android.sdk.mfacomponent.ui

/*
 * No-op action used by the custom connection dialog.
 */
internal val ShowCustomNoOp: () -> Unit = {}
