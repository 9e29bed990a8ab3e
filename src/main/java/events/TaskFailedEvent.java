package events;

import app.connection.ConnectionError;
import app.connection.state.ConnectionState;
import app.statemachine.core.StateEvent;

import com.evdedex.infra.model.types.FailureReason;
import com.evdedex.infra.statemachine.interfaces.IState;

/**
 * A connection task failed: at which stage, with which error and reason, and why.
 */
public class TaskFailedEvent extends StateEvent {
    public final String taskName;
    public final app.connection.ConnectionState connectionState;
    public final ConnectionError error;
    public final FailureReason reason;
    public final Throwable cause;

    public TaskFailedEvent(String taskName, app.connection.ConnectionState connectionState, ConnectionError error, FailureReason reason, Throwable cause) {
        super("TaskFailedEvent");
        this.taskName = taskName;
        this.connectionState = connectionState;
        this.error = error;
        this.reason = reason;
        this.cause = cause;
    }

    public String getTaskName() {
        return taskName;
    }

    public app.connection.ConnectionState getConnectionState() {
        return connectionState;
    }

    public ConnectionError getError() {
        return error;
    }

    public FailureReason getReason() {
        return reason;
    }

    public Throwable getCause() {
        return cause;
    }

    @Override
    public void dispatch(IState state) {
        ((ConnectionState) state).visit(this);
    }
}
