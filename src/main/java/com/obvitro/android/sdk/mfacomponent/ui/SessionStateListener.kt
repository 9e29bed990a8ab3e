package com.obvitro.android.sdk.mfacomponent.ui

/**
 * This interface is the session state listener
 */
interface SessionStateListener {
    /**
     * Called once the session finishes, with its expiry time and final state.
     */
    fun onSessionCompleted(expiryTime: String, sessionState: MFAComponentApplication.SessionState)
}
