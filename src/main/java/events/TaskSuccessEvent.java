package events;

import app.connection.state.ConnectionState;
import app.statemachine.core.StateEvent;

import com.evdedex.infra.statemachine.interfaces.IState;

/**
 * A connection task reported success.
 */
public class TaskSuccessEvent extends StateEvent {
    public final String taskName;

    public TaskSuccessEvent(String taskName) {
        super("TaskSuccessEvent");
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
