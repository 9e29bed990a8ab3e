package app.logging

/**
 * Severity of a log line. Declaration order is the order the logger compares by: a line is
 * printed when its level is at or below the logger's minLevel, so ERROR comes first and VERBOSE
 * last.
 */
enum class LogLevel {
    ERROR,
    WARNING,
    INFO,
    DEBUG,
    VERBOSE;

    fun levelName(): String = name

    fun displayName(): String = name
}
