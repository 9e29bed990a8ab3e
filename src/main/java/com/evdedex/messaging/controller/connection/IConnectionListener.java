package com.evdedex.messaging.controller.connection;

import app.connection.ConnectionError;
import app.connection.ConnectionState;

/**
 * Listener for callbacks regarding the connection state.
 */
public interface IConnectionListener {

    /**
     * When the connection is completed.
     */
    void onConnected();

    /**
     * When the client is trying to reconnect.
     */
    void onReconnecting();

    /**
     * When the connection is gone.
     */
    void onDisconnected();

    /**
     * Before starting the connection
     */
    void onConnecting();

    /**
     * An error has occurred.
     *
     * @param connectionError the error
     * @param msg             error message
     */
    void onError(ConnectionError connectionError, String msg);

    /**
     * When the connection has timed out.
     */
    void onTimeout();

    /**
     * When the connection is closed.
     */
    void onClosed();

    /**
     * when one of the states in the middle of a connection is detected
     *
     * @param connectionState the new state
     * @param error           the error, if any
     * @param msg             message
     */
    void onStateChanged(ConnectionState connectionState, ConnectionError error, String msg);

}
