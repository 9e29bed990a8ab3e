package com.obvitro.android.sdk.mfacomponent.ui

/**
 * Sends analytics for the click and then invokes the return callback.
 */
internal class ReturnClickAction(private val onReturnClick: () -> Unit) : () -> Unit {
    /**
     * Analytics is sent before the callback runs, so the click is recorded even if the callback
     * throws.
     */
    override fun invoke() {
        sendAdobeAnalyticsForCodeRequestOkClicked()
        return onReturnClick()
    }
}
