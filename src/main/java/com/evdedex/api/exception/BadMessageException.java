package com.evdedex.api.exception;

/**
 * A server message that can't be read as the event it should be.
 */
public class BadMessageException extends Exception {
    public BadMessageException(String message) {
        super(message);
    }

    public BadMessageException(String message, Throwable cause) {
        super(message, cause);
    }
}
