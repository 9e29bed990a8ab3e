package com.evdedex.messaging.exception;

/**
 * A file could not be shared: its upload or download task could not be made.
 */
public class FileSharingException extends Exception {
    public FileSharingException(String message) {
        super(message);
    }
}
