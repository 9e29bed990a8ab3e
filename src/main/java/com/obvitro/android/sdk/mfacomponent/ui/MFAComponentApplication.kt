/*
 * Initializes Firebase at startup and runs a two-stage session timer. startTimer stores a listener
 * and an expiry string and arms the first timeout. Each time the helper reports that a timeout
 * ended, the listener is told the stored string and the current stage. After the first timeout a
 * second one is armed and the stage becomes EXPIRY. After the second, the timer is cancelled and
 * the stage returns to INITIAL.
 */
package com.obvitro.android.sdk.mfacomponent.ui

import android.app.Application
import android.util.Log
import com.google.firebase.FirebaseApp

open class MFAComponentApplication : Application() {

    companion object {
        /**
         * Both stages last 1800 seconds, so one full cycle spans an hour.
         */
        const val INITIAL_TIME_OUT = 1800L//In seconds
        const val SESSION_EXPIRY_TIME_OUT = 1800L//In seconds
    }

    private lateinit var sessionState: SessionState
    private var sessionStateListener: SessionStateListener? = null
    private var expiryTime = ""

    override fun onCreate() {
        super.onCreate()
        FirebaseApp.initializeApp(this);
        // sessionState is lateinit and read by the callback, so it must be set here before any
        // timer can end.
        sessionState = SessionState.INITIAL
    }

    private val userSessionEnded = object : UserSessionHelper.OnUserSessionEnd {
        override fun onSessionEnd() {
            Log.d(MFAComponentApplication::class.simpleName, "Session ended!!")

            // The listener receives the stage before it flips, so INITIAL here means the first
            // timeout just ended.
            sessionStateListener?.onSessionCompleted(expiryTime, sessionState)

            when (sessionState) {
                SessionState.INITIAL -> {
                    sessionState = SessionState.EXPIRY
                    sessionHelper.setTimeout(timeoutInSeconds = SESSION_EXPIRY_TIME_OUT)
                }
                SessionState.EXPIRY -> {
                    sessionState = SessionState.INITIAL
                    sessionHelper.cancelTimer()
                }
            }
        }
    }

    private val sessionHelper: UserSessionHelper = UserSessionHelper(userSessionEnded)

    /**
     * Calling again replaces the listener and expiry string and re-arms the first timeout, but
     * leaves sessionState as it is.
     */
    fun startTimer(listener: SessionStateListener, expiryTime: String) {
        this.expiryTime = expiryTime
        this.sessionStateListener = listener
        sessionHelper.setTimeout(timeoutInSeconds = INITIAL_TIME_OUT)
    }

    enum class SessionState {
        INITIAL,
        EXPIRY
    }

}
