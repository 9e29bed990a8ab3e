package app.socket;

/**
 * The state of one socket connection.
 */
public enum SocketState {
    CONNECTING,
    OPEN,
    CLOSING,
    CLOSED
}
