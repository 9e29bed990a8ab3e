package com.evdedex.infra;

/**
 * Tells whether a brand's screen is in the foreground.
 */
public interface ForegroundServiceInterface {
    boolean a(String brandId);
}
