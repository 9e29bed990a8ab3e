package com.evdedex.messaging.commands.tasks;

import sdk.TaskType;

/**
 * Told how a socket-session task ended: success, or an error of its task type.
 */
public abstract class BaseAmsSocketConnectionCallback {
    public abstract void onTaskSuccess();

    public abstract void onTaskError(TaskType taskType, Throwable exception);
}
