package app.connection;

/**
 * The stage of the connection flow that a task runs or failed at.
 */
public enum ConnectionState {
    CSDS,
    ACCDN_CONNECTORS,
    IDP,
    VERSION,
    INVALID_CERTIFICATE,
    CLOSING_SOCKET,
    OPEN_SOCKET
}
