package com.evdedex.infra.network.socket;

import app.socket.SocketState;

/**
 * What a socket reports to its owner: state changes, text messages and other socket events.
 */
public interface ISocketCallbacks {
    void onSocketEvent(String path, int reqId);

    void onStateChanged(SocketState newState);

    void onMessage(String text);
}
