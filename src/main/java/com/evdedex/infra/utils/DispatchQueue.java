package com.evdedex.infra.utils;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * A named worker thread that runs posted tasks one at a time, in order.
 */
public class DispatchQueue {
    public final HandlerThread thread;
    public final Handler handler;

    public DispatchQueue(String name) {
        thread = new HandlerThread(name);
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    public void post(Runnable task) {
        handler.post(task);
    }

    public void postDelayed(Runnable task, long delayMillis) {
        handler.postDelayed(task, delayMillis);
    }

    public void remove(Runnable task) {
        handler.removeCallbacks(task);
    }

    /** Drops every task not yet run. */
    public void clear() {
        handler.removeCallbacksAndMessages(null);
    }

    /** Ends the thread once the tasks already posted have run. */
    public void quit() {
        thread.quitSafely();
    }
}
