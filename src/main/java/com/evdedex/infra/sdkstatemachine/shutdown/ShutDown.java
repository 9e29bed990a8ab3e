package com.evdedex.infra.sdkstatemachine.shutdown;

/**
 * Marks a part of the SDK that is released when the SDK shuts down.
 */
public interface ShutDown {
}
