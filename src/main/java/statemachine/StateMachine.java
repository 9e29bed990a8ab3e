package statemachine;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import app.logging.Logger;
import app.statemachine.core.StateEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * A hierarchical state machine on its own thread. Events are handled one at a time by the
 * current state; a transition exits the states below the common ancestor and enters the target's
 * chain from the top. An event given with a transition is handled by the new state.
 */
public abstract class StateMachine {
    public final String name;
    public final HandlerThread thread;
    public final Handler handler;
    public State currentState;
    public boolean started;

    public StateMachine(String name) {
        this.name = name;
        thread = new HandlerThread(name);
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    public String getName() {
        return name;
    }

    public Looper getLooper() {
        return thread.getLooper();
    }

    public State getCurrentState() {
        return currentState;
    }

    public void setInitialState(State state) {
        currentState = state;
    }

    /** Posts an event from outside the machine. */
    public void postEvent(final StateEvent event) {
        handler.post(() -> handleEvent(event));
    }

    /** Queues an event from inside the machine, after the one being handled. */
    public void queueEvent(final StateEvent event) {
        handler.post(() -> handleEvent(event));
    }

    /** Schedules an event; the returned handle cancels it through cancelScheduled. */
    public Runnable scheduleEvent(final StateEvent event, long delayMillis) {
        Runnable runnable = () -> handleEvent(event);
        handler.postDelayed(runnable, Math.max(0, delayMillis));
        return runnable;
    }

    public void cancelScheduled(Runnable scheduled) {
        if (scheduled != null) {
            handler.removeCallbacks(scheduled);
        }
    }

    public final void handleEvent(StateEvent event) {
        ensureStarted();
        Logger.instance.debug(name, currentState.getName() + " handles " + event.getName());
        event.dispatch(currentState);
    }

    public final void ensureStarted() {
        if (!started) {
            started = true;
            for (State state : chain(currentState)) {
                state.onEntry();
            }
        }
    }

    public void transitionTo(State target) {
        ensureStarted();
        List<State> from = chain(currentState);
        List<State> to = chain(target);
        int common = 0;
        while (common < from.size() && common < to.size() && from.get(common) == to.get(common)
                && !(common == from.size() - 1 && common == to.size() - 1)) {
            common++;
        }
        Logger.instance.debug(name, "Transition " + currentState.getName() + " -> " + target.getName());
        for (int i = from.size() - 1; i >= common; i--) {
            from.get(i).onExit();
        }
        currentState = target;
        for (int i = common; i < to.size(); i++) {
            to.get(i).onEntry();
        }
    }

    public void transitionTo(State target, StateEvent event) {
        transitionTo(target);
        event.dispatch(currentState);
    }

    public void terminate() {
        thread.quitSafely();
    }

    /** The state's ancestors from the top, then the state itself. */
    public static List<State> chain(State state) {
        List<State> chain = new ArrayList<>();
        for (State s = state; s != null; s = s.parent) {
            chain.add(0, s);
        }
        return chain;
    }
}
