package app.model;

import com.evdedex.infra.model.types.FailureReason;

/**
 * Why an authentication failed.
 */
public enum AuthFailureReason implements FailureReason {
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
