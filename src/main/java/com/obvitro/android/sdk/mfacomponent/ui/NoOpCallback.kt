package com.obvitro.android.sdk.mfacomponent.ui

/**
 * This callback is an empty one which does nothing.
 */
internal val NoOpCallback: () -> Unit = {}
