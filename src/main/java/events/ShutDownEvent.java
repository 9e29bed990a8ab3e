package events;

import app.connection.state.ConnectionState;
import app.statemachine.core.StateEvent;

import com.evdedex.infra.sdkstatemachine.shutdown.ShutDownCompletionListener;
import com.evdedex.infra.statemachine.interfaces.IState;

/**
 * Asks the connection state machine to shut down; the listener is told when it has.
 */
public class ShutDownEvent extends StateEvent {
    public final ShutDownCompletionListener listener;

    public ShutDownEvent(ShutDownCompletionListener listener) {
        super("ShutDownEvent");
        this.listener = listener;
    }

    public ShutDownCompletionListener getListener() {
        return listener;
    }

    @Override
    public void dispatch(IState state) {
        ((ConnectionState) state).visit(this);
    }
}
