package app.model;

/**
 * Why an authentication failed.
 */
public enum AuthFailureReason {
    AUTH_INVALID,
    CLIENT,
    IDP_FAILURE,
    INVALID_CERTIFICATE,
    NETWORK,
    STEP_UP_FAILURE,
    TOKEN_EXPIRED,
    USER_EXPIRED,
    UNKNOWN
}
