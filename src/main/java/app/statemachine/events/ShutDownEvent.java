/*
 * Carries a ShutDownConfig, exposed both as a public field and through getConfig; dispatch casts
 * the state to StateHandler and calls onShutDownEvent, throwing ClassCastException for other
 * IState types.
 */
package app.statemachine.events;

import com.evdedex.infra.statemachine.interfaces.IState;

import app.statemachine.StateHandler;
import app.statemachine.core.ShutDownConfig;
import app.statemachine.core.StateEvent;

public class ShutDownEvent extends StateEvent {

    public ShutDownConfig config;

    public ShutDownEvent(ShutDownConfig config) {

        super("ShutDownEvent");

        this.config = config;
    }

    @Override
    public void dispatch(IState state) {
        ((StateHandler)state).onShutDownEvent(this);
    }

    public ShutDownConfig getConfig() {
        return config;
    }
}
