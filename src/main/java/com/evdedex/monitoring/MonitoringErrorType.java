package com.evdedex.monitoring;

/**
 * Why an engagement lookup failed: the request did not get through or was refused, or the reply
 * could not be read.
 */
public enum MonitoringErrorType {
    REQUEST_FAILED,
    INVALID_RESPONSE
}
