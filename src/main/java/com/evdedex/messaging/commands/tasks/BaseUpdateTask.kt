package com.evdedex.messaging.commands.tasks

import app.connection.UpdateStep

/**
 * One step of a brand's update flow, run after the consumer's identity changed; it reports its end
 * to its callback.
 */
abstract class BaseUpdateTask {
    lateinit var accountId: String
    lateinit var callback: Callback

    abstract fun execute()

    interface Callback {
        fun onStepSuccess()

        fun onStepFailure(step: UpdateStep, error: Throwable?)
    }
}
