package events;

import app.connection.state.ConnectionState;
import app.statemachine.core.StateEvent;

import com.evdedex.infra.statemachine.interfaces.IState;

/**
 * Connection state machine event; it carries no data.
 */
public class BackgroundTimeoutEvent extends StateEvent {
    public BackgroundTimeoutEvent() {
        super("BackgroundTimeoutEvent");
    }

    @Override
    public void dispatch(IState state) {
        ((ConnectionState) state).visit(this);
    }
}
