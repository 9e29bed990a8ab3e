package result;

import app.model.AuthFailureReason;

/**
 * Represents a failed authentication result with the reason for failure,
 * and any optional details (exception or network status code).
 */
public final class FailedResult {
    public final AuthFailureReason failureReason;
    public final Exception exception;
    public final Integer statusCode;

    /**
     * Any of the three may be null; the status code is boxed so that "no status" stays distinct
     * from zero.
     */
    public FailedResult(AuthFailureReason failureReason, Exception exception, Integer statusCode) {
        this.failureReason = failureReason;
        this.exception = exception;
        this.statusCode = statusCode;
    }


    public final Exception getException() {
        return exception;
    }

    public final AuthFailureReason getFailureReason() {
        return failureReason;
    }

    public final Integer getStatusCode() {
        return statusCode;
    }

    @Override
    public String toString() {
        // Each field starts on its own line, so the string is meant for logs rather than a
        // single-line display.
        return  "\nfailureReason: " + failureReason + ", " +
                "\nexception: " + exception + ", " +
                "\nstatusCode: " + statusCode;
    }
}
