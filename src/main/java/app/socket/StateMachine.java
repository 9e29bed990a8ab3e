package app.socket;

import app.logging.Logger;

/**
 * The state of one socket connection.
 */
public class StateMachine {
    public volatile SocketState state = SocketState.INIT;

    public SocketState getState() {
        return state;
    }

    public void setState(SocketState newState) {
        state = newState;
    }

    public void onSocketEvent(String path, int reqId) {
        Logger.instance.debug("SocketStateMachine", "Socket event " + path + " (" + reqId + ") in state " + state);
    }

    public void dispose() {
        state = SocketState.CLOSED;
    }
}
