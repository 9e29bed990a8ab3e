package app.core;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the clean-up steps of the conversation parts; cleanUp runs them all when the SDK clears
 * its state.
 */
public abstract class ConversationCleaner {
    public static final CopyOnWriteArrayList<Runnable> steps = new CopyOnWriteArrayList<>();

    public static void register(Runnable step) {
        steps.add(step);
    }

    public static void cleanUp() {
        for (Runnable step : steps) {
            step.run();
        }
    }
}
