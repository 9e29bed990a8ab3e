package authentication;

/**
 * How a consumer authenticates: with the host's code or JWT (AUTH), with an anonymous token
 * (UN_AUTH), or without one (ANONYMOUS).
 */
public enum AuthType {
    AUTH,
    UN_AUTH,
    ANONYMOUS
}
