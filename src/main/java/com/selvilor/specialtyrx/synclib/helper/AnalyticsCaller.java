package com.selvilor.specialtyrx.synclib.helper;

import java.util.HashMap;

/**
 * Receives the events and exceptions that the sync and utility code reports for analytics.
 */
public interface AnalyticsCaller {
    void onEvent(String eventName, HashMap attributes, Exception exception, String extra);
}
