package events;

import app.connection.ConnectionError;
import app.connection.state.ConnectionState;
import app.statemachine.core.StateEvent;

import com.evdedex.infra.statemachine.interfaces.IState;
import com.evdedex.messaging.commands.tasks.BaseTask;

/**
 * A connection task did not report back in time; fail() reports it failed at the given stage.
 */
public class TaskTimeoutEvent extends StateEvent {
    public final BaseTask task;
    public final app.connection.ConnectionState connectionState;

    public TaskTimeoutEvent(BaseTask task, app.connection.ConnectionState connectionState) {
        super("TaskTimeoutEvent");
        this.task = task;
        this.connectionState = connectionState;
    }

    public String getTaskName() {
        return task.getName();
    }

    public void fail() {
        if (task.callback != null) {
            task.callback.onTaskError(connectionState, ConnectionError.UNKNOWN, new Exception("Task timed out: " + task.getName()));
        }
    }

    @Override
    public void dispatch(IState state) {
        ((ConnectionState) state).visit(this);
    }
}
