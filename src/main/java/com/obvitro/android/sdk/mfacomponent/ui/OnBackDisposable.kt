/*
 * Disposable effect result that removes the back callback from its dispatcher once the effect is
 * disposed.
 */
package com.obvitro.android.sdk.mfacomponent.ui

import androidx.compose.runtime.DisposableEffectResult

internal class OnBackDisposable(private val backCallback: OnBackCallback) :
    DisposableEffectResult {
    override fun dispose() {
        backCallback.remove()
    }
}
