package com.evdedex.infra;

/**
 * Marks a holder of SDK state that is cleared when the SDK is cleared.
 */
public interface Clearable {
}
