package sdk.messaging;

import sdk.SdkContext;
import android.content.Context;

import app.messaging2.InitRequest;
import app.options.InitConfig;
import app.statemachine.core.InitCallback;
import app.statemachine.core.ShutDownConfig;
import app.statemachine.events.ShutDownEvent;
import com.evdedex.infra.callbacks.InitEvdeDexCallBack;
import com.evdedex.infra.sdkstatemachine.shutdown.ShutDownCompletionListener;
import sdk.core.InfraManager;

/**
 * The messaging SDK's manager: initializes the infra layer with the host's init request, holds the
 * messaging context (stores, controller, dispatchers) once initialized, and shuts it down.
 */
public class SdkRegistry {

    public static volatile SdkRegistry instance;

    public SdkContext sdkContext;
    public volatile boolean initialized;
    public volatile ShutDownConfig pendingShutDown;

    public static SdkRegistry getInstance() {
        if (instance == null) {
            synchronized (SdkRegistry.class) {
                if (instance == null) {
                    instance = new SdkRegistry();
                }
            }
        }
        return instance;
    }

    /**
     * The context exists from the start, so view params handed over before init are kept.
     */
    public SdkRegistry() {
        sdkContext = new SdkContext();
        // One shutdown step for the messaging layer: it clears the context, then runs the caller's
        // step of the current shutdown.
        InfraManager.instance.registerShutDown(new ShutDownConfig() {
            @Override
            public void shutDown(ShutDownCompletionListener listener) {
                ShutDownConfig step = pendingShutDown;
                pendingShutDown = null;
                initialized = false;
                sdkContext.clear();
                if (step != null) {
                    step.shutDown(listener);
                } else {
                    listener.b();
                }
            }
        });
    }

    public SdkContext getSdkContext() {
        return sdkContext;
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * Runs the infra init for the request's brand and SDK version; the messaging context is set up
     * before the caller's own init work, and the host callback is told the outcome by the infra
     * state machine.
     */
    public void init(final Context context, final InitRequest initRequest, final InitCallback initCallback) {
        InitConfig initConfig = new InitConfig(initRequest.getBrandId(), initRequest.getSdkVersion());
        // the infra layer reads its runtime flags through the application context before it starts
        InfraManager.instance.setContext(context);
        InfraManager.instance.initialize(context, initConfig, new InitCallback() {
            @Override
            public InitEvdeDexCallBack getInitCallback() {
                return initCallback.getInitCallback();
            }

            @Override
            public void onInit() {
                sdkContext.init(context.getApplicationContext(), initRequest);
                initialized = true;
                initCallback.onInit();
            }
        });
    }

    /**
     * Starts the SDK shutdown; the caller's step runs after the messaging context is cleared.
     */
    public void shutDown(final ShutDownConfig shutDownConfig) {
        pendingShutDown = shutDownConfig;
        InfraManager.instance.sdkState.postEvent(new ShutDownEvent(shutDownConfig));
    }
}
