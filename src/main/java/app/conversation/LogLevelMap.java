/*
 * Stores case numbers for the LogLevel constants at their ordinals, from VERBOSE 1 through DEBUG
 * 5. The table is sized from values().length, and any level not set here keeps 0.
 */
package app.conversation;

import app.logging.LogLevel;

public abstract class LogLevelMap {
    // ordinal lookup table for switches over the log level enum
    public static final int[] $SwitchMap$app$loglevel$LogLevel = new int[LogLevel.values().length];

    static {
        $SwitchMap$app$loglevel$LogLevel[LogLevel.VERBOSE.ordinal()] = 1;
        $SwitchMap$app$loglevel$LogLevel[LogLevel.INFO.ordinal()] = 2;
        $SwitchMap$app$loglevel$LogLevel[LogLevel.WARNING.ordinal()] = 3;
        $SwitchMap$app$loglevel$LogLevel[LogLevel.ERROR.ordinal()] = 4;
        $SwitchMap$app$loglevel$LogLevel[LogLevel.DEBUG.ordinal()] = 5;
    }
}
