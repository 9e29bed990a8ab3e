package com.evdedex.messaging.commands.tasks;

import app.connection.TaskState;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One step of the connection flow for an account. It reports its end to its callback.
 * A task that needs the socket runs only while the brand is in the foreground.
 */
public abstract class BaseTask {
    public String accountId;
    public BaseAmsAccountConnectionCallback callback;
    public boolean secondaryFlow;
    /** The sub-tasks of a group task and how far each got. */
    public final Map<BaseTask, TaskState> concurrentTasks = new LinkedHashMap<>();

    public abstract String getName();

    public abstract void execute();

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public void setCallback(BaseAmsAccountConnectionCallback callback) {
        this.callback = callback;
    }

    public BaseAmsAccountConnectionCallback getCallback() {
        return callback;
    }

    /** Whether this task runs in the secondary flow, after the machine is connected. */
    public void setSecondaryFlow(boolean secondaryFlow) {
        this.secondaryFlow = secondaryFlow;
    }

    /** True when the task needs the socket, so it is skipped while the brand is in the background. */
    public boolean needsForeground() {
        return false;
    }

    /** Adds a task to a group task; a single task takes none. */
    public void addTask(BaseTask task) {
        throw new UnsupportedOperationException(getName() + " holds no sub-tasks");
    }
}
