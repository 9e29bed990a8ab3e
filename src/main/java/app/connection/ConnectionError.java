package app.connection;

/**
 * Why a connection attempt failed.
 */
public enum ConnectionError {
    CSDS,
    INVALID_CERTIFICATE,
    INVALID_SDK_VERSION,
    STEP_UP_FAILURE,
    UNKNOWN
}
