/*
 * Signals completed shutdown without data; dispatch casts the state to StateHandler and calls
 * onShutDownCompletedEvent, throwing ClassCastException for other IState types.
 */
package app.statemachine.events;

import com.evdedex.infra.statemachine.interfaces.IState;

import app.statemachine.StateHandler;
import app.statemachine.core.StateEvent;

public class ShutDownCompletedEvent extends StateEvent {

    public ShutDownCompletedEvent() {
        super("ShutDownCompletedEvent");
    }

    @Override
    public void dispatch(IState state) {
        ((StateHandler)state).onShutDownCompletedEvent(this);
    }
}
