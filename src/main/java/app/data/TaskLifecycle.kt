package app.data

import app.logging.Logger

/**
 * Timing marks of the connection tasks: how long the CSDS lookup and a concurrent task group took,
 * written to the SDK log.
 */
object TaskLifecycle {
    private const val TAG = "TaskLifecycle"
    private var csdsStart = 0L
    private var executeStart = 0L

    @JvmStatic
    fun onCsdsStart() {
        csdsStart = System.currentTimeMillis()
    }

    @JvmStatic
    fun onCsdsEnd() {
        Logger.debug(TAG, "CSDS took ${System.currentTimeMillis() - csdsStart} ms")
    }

    @JvmStatic
    fun onExecuteStart() {
        executeStart = System.currentTimeMillis()
    }

    @JvmStatic
    fun onAllTasksSucceeded() {
        Logger.debug(TAG, "Concurrent tasks took ${System.currentTimeMillis() - executeStart} ms")
    }
}
