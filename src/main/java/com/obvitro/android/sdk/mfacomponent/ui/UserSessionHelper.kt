/*
 * Ends a user session after a delay: setTimeout schedules a one-shot task on a new Timer. When
 * that task fires, it cancels and clears the timer, resets sessionStart to zero and calls the
 * listener; cancelTimer stops a pending timeout.
 */
package com.obvitro.android.sdk.mfacomponent.ui

import java.util.Timer
import java.util.TimerTask

open class UserSessionHelper(var onSessionEnd: OnUserSessionEnd) {
    var timer: Timer? = null
    var sessionStart: Long = 0

    interface OnUserSessionEnd {
        fun onSessionEnd()
    }

    fun cancelTimer() {
        if (timer != null) {
            timer!!.cancel()
        }
        timer = null
    }

    /**
     * Takes seconds, so 30 schedules the task 30000 ms later; a timer already held is overwritten,
     * not cancelled.
     */
    fun setTimeout(timeoutInSeconds: Long) {
        timer = Timer()
        timer!!.schedule(EndSessionTask(), timeoutInSeconds * 1000)
    }

    inner class EndSessionTask : TimerTask() {
        override fun run() {
            if (timer != null) {
                timer!!.cancel()
            }
            timer = null
            sessionStart = 0
            onSessionEnd.onSessionEnd()
        }
    }

    companion object {

        private val TAG = UserSessionHelper::class.java.simpleName
    }
}
