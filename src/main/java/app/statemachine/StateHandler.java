package app.statemachine;

import app.logging.Logger;
import app.statemachine.events.InitEvent;
import app.statemachine.events.ShutDownCompletedEvent;
import app.statemachine.events.ShutDownEvent;

import com.evdedex.infra.statemachine.interfaces.IState;

/**
 * A state of the SDK state machine. An event the state does not handle is logged and dropped.
 */
public abstract class StateHandler implements IState {
    public final String name;

    public StateHandler(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    public void onInitEvent(InitEvent event) {
        Logger.instance.debug(name, "Ignoring InitEvent");
    }

    public void onShutDownEvent(ShutDownEvent event) {
        Logger.instance.debug(name, "Ignoring ShutDownEvent");
    }

    public void onShutDownCompletedEvent(ShutDownCompletedEvent event) {
        Logger.instance.debug(name, "Ignoring ShutDownCompletedEvent");
    }
}
