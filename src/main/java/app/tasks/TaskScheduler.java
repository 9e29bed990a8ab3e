package app.tasks;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds SDK work queued until the host lets it run (runPendingTasks); stop drops what is queued
 * and shutdown also refuses new work.
 */
public class TaskScheduler {
    public static volatile TaskScheduler instance;

    public final List<Runnable> pending = new ArrayList<>();
    public boolean shutDown;

    public static TaskScheduler getInstance() {
        if (instance == null) {
            synchronized (TaskScheduler.class) {
                if (instance == null) {
                    instance = new TaskScheduler();
                }
            }
        }
        return instance;
    }

    public synchronized void schedule(Runnable task) {
        if (!shutDown) {
            pending.add(task);
        }
    }

    public void runPendingTasks() {
        List<Runnable> toRun;
        synchronized (this) {
            toRun = new ArrayList<>(pending);
            pending.clear();
        }
        for (Runnable task : toRun) {
            task.run();
        }
    }

    public synchronized void stop() {
        pending.clear();
    }

    public synchronized void shutdown() {
        pending.clear();
        shutDown = true;
    }
}
