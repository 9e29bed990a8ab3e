package events;

import app.connection.state.ConnectionState;
import app.statemachine.core.StateEvent;

import com.evdedex.infra.statemachine.interfaces.IState;

/**
 * Asks the connection state machine to connect; a forced connect also runs in the background.
 */
public class ConnectEvent extends StateEvent {
    public final boolean forced;

    public ConnectEvent() {
        this(false);
    }

    public ConnectEvent(boolean forced) {
        super("ConnectEvent");
        this.forced = forced;
    }

    public boolean isForced() {
        return forced;
    }

    @Override
    public void dispatch(IState state) {
        ((ConnectionState) state).visit(this);
    }
}
