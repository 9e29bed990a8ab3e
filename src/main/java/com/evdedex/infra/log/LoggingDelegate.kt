package com.evdedex.infra.log

/**
 * Logging delegate interface for classes that implements the following logging levels:
 * INFO, DEBUG, WARNING, VERBOSE & ERROR
 */
interface LoggingDelegate {
    /**
     * Prints logs for [Logger.VERBOSE] log level.
     *
     * @param className Tag that will be appended to the log message.
     * @param message The log message.
     * @param throwable Exception that occurred, if any.
     */
    fun logVerbose(className: String, message: String, throwable: Throwable?)

    /**
     * Prints logs for [Logger.DEBUG] log level.
     *
     * @param className Tag that will be appended to the log message.
     * @param message The log message.
     * @param throwable Exception that occurred, if any.
     */
    fun logDebug(className: String, message: String, throwable: Throwable?)

    /**
     * Prints logs for [Logger.INFO] log level.
     *
     * @param className Tag that will be appended to the log message.
     * @param message The log message.
     * @param throwable Exception that occurred, if any.
     */
    fun logInfo(className: String, message: String, throwable: Throwable?)

    /**
     * Prints logs for [Logger.WARNING] log level.
     *
     * @param className Tag that will be appended to the log message.
     * @param message The log message.
     * @param throwable Exception that occurred, if any.
     */
    fun logWarning(className: String, message: String, throwable: Throwable?)

    /**
     * Prints logs for [Logger.ERROR] log level.
     *
     * @param className Tag that will be appended to the log message.
     * @param message The log message.
     * @param throwable Exception that occurred, if any.
     */
    fun logError(className: String, message: String, throwable: Throwable?)
}
