package statemachine;

import com.evdedex.infra.statemachine.interfaces.IState;

/**
 * A state of a hierarchical state machine: a name, a log tag and an optional parent state whose
 * entry and exit wrap those of its children.
 */
public abstract class State implements IState {
    public final State parent;
    public final String name;
    public final String tag;

    public State(State parent, String name, String tag) {
        this.parent = parent;
        this.name = name;
        this.tag = tag;
    }

    @Override
    public String getName() {
        return name;
    }

    public void onEntry() {
    }

    public void onExit() {
    }
}
