package events;

import app.connection.state.ConnectionState;
import app.statemachine.core.StateEvent;

import com.evdedex.infra.statemachine.interfaces.IState;

/**
 * Runs the current task of the connection flow: its index and retry number, for the log.
 */
public class RunTaskEvent extends StateEvent {
    public final int taskIndex;
    public final int retryNumber;

    public RunTaskEvent() {
        this(0, 0);
    }

    public RunTaskEvent(int taskIndex, int retryNumber) {
        super("RunTaskEvent");
        this.taskIndex = taskIndex;
        this.retryNumber = retryNumber;
    }

    @Override
    public void dispatch(IState state) {
        ((ConnectionState) state).visit(this);
    }
}
