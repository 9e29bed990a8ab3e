/*
 * Carries an InitCallback into the state machine, passing the label InitEvent to StateEvent;
 * dispatch casts the receiving state to StateHandler and calls its onInitEvent, so any other
 * IState type throws ClassCastException.
 */
package app.statemachine.events;

import com.evdedex.infra.statemachine.interfaces.IState;

import app.statemachine.StateHandler;
import app.statemachine.core.InitCallback;
import app.statemachine.core.StateEvent;

public class InitEvent extends StateEvent {

    public InitCallback config;

    public InitEvent(InitCallback config) {

        super("InitEvent");

        this.config = config;
    }

    @Override
    public void dispatch(IState state) {
        ((StateHandler)state).onInitEvent(this);
    }

    public InitCallback getConfig() {
        return config;
    }
}
