package app.sdkstate;

import app.init.ShutDownTask;
import app.logging.Logger;
import app.statemachine.StateHandler;
import app.statemachine.core.InitCallback;
import app.statemachine.core.StateEvent;
import app.statemachine.events.InitEvent;
import app.statemachine.events.ShutDownCompletedEvent;
import app.statemachine.events.ShutDownEvent;

/**
 * The SDK's own state machine: idle until an init runs, initialized until a shutdown runs its
 * registered steps. Events are handled one at a time on the task runner.
 */
public class SdkState {
    public final TaskRunner taskRunner = new TaskRunner();
    public ShutDownTask shutDownTask;
    public final StateHandler idleState = new IdleState();
    public final StateHandler initializedState = new InitializedState();
    public final StateHandler shuttingDownState = new ShuttingDownState();
    public volatile StateHandler currentState = idleState;

    public TaskRunner getTaskRunner() {
        return taskRunner;
    }

    public void setShutDownTask(ShutDownTask shutDownTask) {
        this.shutDownTask = shutDownTask;
    }

    public void addShutDown(app.statemachine.core.ShutDownConfig config) {
        shutDownTask.add(config);
    }

    public void startInit(InitCallback initCallback) {
        postEvent(new InitEvent(initCallback));
    }

    public boolean isRunning() {
        return currentState == initializedState;
    }

    public void postEvent(final StateEvent event) {
        taskRunner.post(() -> {
            Logger.instance.debug("SdkState", "Dispatching " + event.getName() + " to " + currentState.getName());
            event.dispatch(currentState);
        });
    }

    public final void runInit(InitCallback initCallback) {
        try {
            initCallback.onInit();
            currentState = initializedState;
            if (initCallback.getInitCallback() != null) {
                initCallback.getInitCallback().a();
            }
        } catch (Exception e) {
            Logger.instance.warningWithThrowable("SdkState", "Init failed", e);
            if (initCallback.getInitCallback() != null) {
                initCallback.getInitCallback().b(e);
            }
        }
    }

    public class IdleState extends StateHandler {
        public IdleState() {
            super("IdleState");
        }

        @Override
        public void onInitEvent(InitEvent event) {
            runInit(event.getConfig());
        }
    }

    public class InitializedState extends StateHandler {
        public InitializedState() {
            super("InitializedState");
        }

        @Override
        public void onInitEvent(InitEvent event) {
            // Already initialized: only the caller's own init work runs again.
            runInit(event.getConfig());
        }

        @Override
        public void onShutDownEvent(ShutDownEvent event) {
            currentState = shuttingDownState;
            shutDownTask.run();
        }
    }

    public class ShuttingDownState extends StateHandler {
        public ShuttingDownState() {
            super("ShuttingDownState");
        }

        @Override
        public void onShutDownCompletedEvent(ShutDownCompletedEvent event) {
            currentState = idleState;
        }
    }
}
