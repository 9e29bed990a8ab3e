package events;

import app.connection.state.ConnectionState;
import app.statemachine.core.StateEvent;

import com.evdedex.infra.statemachine.interfaces.IState;

/**
 * Connection state machine event; it carries no data.
 */
public class StartSecondaryFlowEvent extends StateEvent {
    public StartSecondaryFlowEvent() {
        super("StartSecondaryFlowEvent");
    }

    @Override
    public void dispatch(IState state) {
        ((ConnectionState) state).visit(this);
    }
}
