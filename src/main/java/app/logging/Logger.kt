/*
 * Process-wide logger that records every call in a 100-line in-memory buffer. A line is forwarded
 * to the replaceable loggingDelegate only when its level compares at or below minLevel. Each level
 * has a base method that does the work, while the shorter overloads pass a null throwable or
 * prefix the tag with a flow label joined by "::". Errors also notify the session store while the
 * SDK is running, and maskValue hides values for log text while maskEnabled is set.
 */
package app.logging

import app.errors.ErrorCode
import com.evdedex.infra.log.LoggingDelegate
import sdk.core.InfraManager

object Logger {

    /**
     * Exposes the object as a static field, so Java callers can write Logger.instance.
     */
    @JvmField
    val instance = this

    private const val TAG = "EvdeDex"

    /**
     * Forwarded lines go to whichever delegate is set at the time of the call.
     */
    var loggingDelegate: LoggingDelegate = DefaultLoggingDelegate()
    private val buffer = LogBuffer(capacity = 100)

    /**
     * Only delegate output is filtered by this level; the buffer keeps lines of every level.
     */
    var minLevel: LogLevel = LogLevel.INFO

    var maskEnabled: Boolean = true

    fun linesUpTo(level: LogLevel): List<LogLine> {
        return buffer.linesUpTo(level)
    }

    /**
     * Seeds the buffer with a start marker, so linesUpTo results begin with it until it is
     * evicted.
     */
    init {
        buffer.add(LogLine(LogLevel.INFO, TAG, "== Start of EvdeDex Logs ==", null))

    }

    fun error(tag: String, errCode: ErrorCode, message: String) =
        errorWithThrowable(tag, errCode, message, null)

    /**
     * For example, tag Net and a flow label Login become the composite tag Net::Login.
     */
    fun error(tag: String, flowTag: FlowTag, errCode: ErrorCode, message: String) =
        error("$tag::${flowTag.label()}", errCode, message)


    fun errorWithThrowable(tag: String, errCode: ErrorCode, message: String, exception: Throwable?) {
        val level = LogLevel.ERROR
        // The error code name is prefixed to the buffered message, so code X with message failed
        // is stored as "[X] failed".
        buffer.add(LogLine(level, tag, "[${errCode.name}] $message", exception))

        if (level <= minLevel) {
            // The delegate always receives the fixed logger tag, and the caller's tag moves into
            // the message inside double brackets.
            loggingDelegate.logError(TAG, "[[$tag]]  [${errCode.name}] $message", exception)
        }

        // a running SDK is told about every logged error
        val infraManager = InfraManager.instance
        if (infraManager.isSdkRunning()) {
            infraManager.getSessionStore().onErrorLogged()
        }

    }

    fun errorWithThrowable(tag: String, flowTag: FlowTag, errCode: ErrorCode, message: String, exception: Throwable) =
        errorWithThrowable("$tag::${flowTag.label()}", errCode, message, exception)


    fun debug(tag: String, message: String) = debugWithThrowable(tag, message, null)

    fun debug(tag: String, flowTag: FlowTag, message: String) = debug("$tag::${flowTag.label()}", message)


    fun debugWithThrowable(tag: String, message: String, exception: Throwable?) {
        val level = LogLevel.DEBUG
        buffer.add(LogLine(level, tag, message, exception))

        if (level <= minLevel) {
            loggingDelegate.logDebug(TAG, "[[$tag]]  $message", exception)
        }

    }


    fun info(tag: String, message: String) = infoWithThrowable(tag, message, null)

    fun info(tag: String, flowTag: FlowTag, message: String) = infoWithThrowable("$tag::${flowTag.label()}", message, null)

    fun infoWithThrowable(tag: String, flowTag: FlowTag, message: String, exception: Throwable) = infoWithThrowable ("$tag::${flowTag.label()}", message, exception)


    fun infoWithThrowable(tag: String, message: String, exception: Throwable?) {
        val level = LogLevel.INFO
        buffer.add(LogLine(level, tag, message, exception))

        if (level <= minLevel) {
            loggingDelegate.logInfo(TAG, "[[$tag]]  $message", exception)
        }

    }

    fun warning(tag: String, message: String) = warningWithThrowable(tag, message, null)

    fun warningWithThrowable(tag: String, flowTag: FlowTag, message: String, exception: Throwable) = warningWithThrowable("$tag::${flowTag.label()}", message, exception)


    fun warningWithThrowable(tag: String, message: String, exception: Throwable?) {
        val level = LogLevel.WARNING
        buffer.add(LogLine(level, tag, message, exception))

        if (level <= minLevel) {
            loggingDelegate.logWarning(TAG, "[[$tag]]  $message", exception)
        }

    }

    fun verbose(tag: String, message: String) = verboseWithThrowable(tag, message, null)

    fun verboseWithThrowable(tag: String, message: String, exception: Throwable?) {
        val level = LogLevel.VERBOSE
        buffer.add(LogLine(level, tag, message, exception))

        if (level <= minLevel) {
            loggingDelegate.logVerbose(TAG, "[[$tag]]  $message", exception)
        }

    }


    // when masking is on, non-empty values are hidden; null stays null
    fun maskValue(value: Any?): String? {
        return if (maskEnabled) {
            value?.toString()?.let { if (it.isEmpty()) "" else "********" }
        } else {
            value?.toString()
        }
    }
}
