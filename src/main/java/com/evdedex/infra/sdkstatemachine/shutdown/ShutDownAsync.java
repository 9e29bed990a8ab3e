package com.evdedex.infra.sdkstatemachine.shutdown;

/**
 * A part that shuts down asynchronously and reports the end to the listener.
 */
public interface ShutDownAsync {
    void f0(ShutDownCompletionListener listener);
}
