package app.controller;

import app.connection.ConnectionError;

/**
 * Error reports of the messaging controller.
 */
public interface ErrorListener {
    void onError(String brandId, ConnectionError error, Throwable exception);
}
