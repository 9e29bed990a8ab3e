/*
 * Lets ResponseMap obtain a general response handler for a message type when no request-specific
 * handler is registered.
 */
package app.socket;

public abstract class HandlerFactory {
    public abstract ResponseHandler createHandler(String messageType);
}
