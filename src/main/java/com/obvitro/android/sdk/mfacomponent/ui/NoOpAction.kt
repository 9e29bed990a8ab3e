package com.obvitro.android.sdk.mfacomponent.ui

/*
 * Represents a no-operation action.
 */
internal val NoOpAction: () -> Unit = {}
