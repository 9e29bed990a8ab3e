package com.evdedex.infra.sdkstatemachine.shutdown;

/**
 * Told when a shutdown step ends: a() when it failed or was cut short, b() when it completed.
 */
public interface ShutDownCompletionListener {
    void a();

    void b();
}
