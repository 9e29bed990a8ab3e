package com.evdedex.infra.network.socket;

import app.connection.ConnectionParams;

/**
 * One web socket: connect to the params' URL, send text, disconnect.
 */
public interface ISocketWrapper {
    void connect(ConnectionParams params);

    void send(String message);

    void disconnect();
}
