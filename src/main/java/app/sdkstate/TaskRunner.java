package app.sdkstate;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The SDK state machine's thread: events and shutdown steps run on it one at a time, in order.
 */
public class TaskRunner {
    public final ExecutorService executor = Executors.newSingleThreadExecutor();

    public void post(Runnable runnable) {
        executor.execute(runnable);
    }
}
