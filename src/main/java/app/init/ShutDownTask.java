package app.init;

import app.logging.Logger;
import app.sdkstate.SdkState;
import app.sdkstate.TaskRunner;
import app.statemachine.core.ShutDownConfig;
import app.statemachine.events.ShutDownCompletedEvent;

import com.evdedex.infra.sdkstatemachine.shutdown.ShutDownCompletionListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs the registered shutdown steps one after another on the task runner; when the last one
 * completes, the SDK state machine gets a ShutDownCompletedEvent.
 */
public class ShutDownTask {
    public final TaskRunner taskRunner;
    public final SdkState sdkState;
    public final List<ShutDownConfig> steps = new ArrayList<>();

    public ShutDownTask(TaskRunner taskRunner, SdkState sdkState) {
        this.taskRunner = taskRunner;
        this.sdkState = sdkState;
    }

    public synchronized void add(ShutDownConfig step) {
        steps.add(step);
    }

    public void run() {
        final List<ShutDownConfig> toRun;
        synchronized (this) {
            toRun = new ArrayList<>(steps);
        }
        runStep(toRun, 0);
    }

    public final void runStep(final List<ShutDownConfig> toRun, final int index) {
        if (index >= toRun.size()) {
            sdkState.postEvent(new ShutDownCompletedEvent());
            return;
        }
        taskRunner.post(() -> toRun.get(index).shutDown(new ShutDownCompletionListener() {
            @Override
            public void a() {
                Logger.instance.warning("ShutDownTask", "Shutdown step " + index + " did not complete");
                runStep(toRun, index + 1);
            }

            @Override
            public void b() {
                runStep(toRun, index + 1);
            }
        }));
    }
}
