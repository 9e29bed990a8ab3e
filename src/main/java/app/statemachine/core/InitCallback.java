package app.statemachine.core;

import com.evdedex.infra.callbacks.InitEvdeDexCallBack;

/**
 * One init request handed to the SDK state machine: onInit runs the init work, and the host's
 * callback is told the outcome.
 */
public abstract class InitCallback {
    public abstract InitEvdeDexCallBack getInitCallback();

    public abstract void onInit();
}
