package events;

import app.connection.state.ConnectionState;
import app.statemachine.core.StateEvent;

import com.evdedex.infra.statemachine.interfaces.IState;

/**
 * A connection task reported success.
 */
public class TaskFinishedEvent extends StateEvent {
    public final String taskName;

    public TaskFinishedEvent(String taskName) {
        super("TaskFinishedEvent");
        this.taskName = taskName;
    }

    public String getTaskName() {
        return taskName;
    }

    @Override
    public void dispatch(IState state) {
        ((ConnectionState) state).visit(this);
    }

    @Override
    public String toString() {
        return getName() + "(" + taskName + ")";
    }
}
