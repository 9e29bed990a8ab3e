package app.statemachine.core;

import com.evdedex.infra.sdkstatemachine.shutdown.ShutDownCompletionListener;

/**
 * One shutdown step registered with the SDK state machine; it reports its end to the listener.
 */
public abstract class ShutDownConfig {
    public abstract void shutDown(ShutDownCompletionListener listener);
}
