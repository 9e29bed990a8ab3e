package app.statemachine.core;

import com.evdedex.infra.statemachine.interfaces.IState;

/**
 * An event posted to an SDK state machine; dispatch hands it to the current state's handler.
 */
public abstract class StateEvent {
    public final String name;

    public StateEvent(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public abstract void dispatch(IState state);
}
