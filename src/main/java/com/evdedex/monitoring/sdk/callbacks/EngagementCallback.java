package com.evdedex.monitoring.sdk.callbacks;

import com.evdedex.monitoring.MonitoringErrorType;

import engagement.Session;

/**
 * Result of an engagement lookup (Monitoring.getEngagement), delivered on the main thread.
 */
public interface EngagementCallback {

    void onSuccess(Session response);

    void onError(MonitoringErrorType errorType, Exception exception);
}
