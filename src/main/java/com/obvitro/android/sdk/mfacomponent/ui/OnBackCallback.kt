/*
 * Back-press callback that runs whatever lambda the State holds at press time, so updates apply
 * without re-registering.
 */
package com.obvitro.android.sdk.mfacomponent.ui

import androidx.activity.OnBackPressedCallback
import androidx.compose.runtime.State

internal class OnBackCallback(
    enabled: Boolean,
    private val currentOnBack: State<() -> Unit>,
) : OnBackPressedCallback(enabled) {
    override fun handleOnBackPressed() = currentOnBack.value()
}
