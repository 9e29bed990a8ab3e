package app.socket;

import java.util.concurrent.ConcurrentHashMap;

import app.logging.Logger;

/**
 * The SDK's socket bus: a request goes out on the socket that is open for its name (the brand's
 * connection URL), and the socket's response map gets the request's handler under its id.
 */
public class EventBus {
    public static volatile EventBus instance;

    public final ConcurrentHashMap<String, SocketHandler> sockets = new ConcurrentHashMap<>();

    public static EventBus getInstance() {
        if (instance == null) {
            synchronized (EventBus.class) {
                if (instance == null) {
                    instance = new EventBus();
                }
            }
        }
        return instance;
    }

    /** Called when a brand's socket opens: requests named by the URL go out on it. */
    public void register(String url, SocketHandler socket) {
        sockets.put(url, socket);
    }

    public void unregister(String url) {
        sockets.remove(url);
    }

    /**
     * Sends the request on its socket. With no socket for its name, the request fails at once.
     */
    public void send(Request2 request) {
        SocketHandler socket = request.getRequestKey() == null ? null : sockets.get(request.getRequestKey());
        if (socket == null) {
            Logger.instance.warning("EventBus", "No socket for " + request.getDescription() + "; request failed");
            request.notifyFailure();
            return;
        }
        ResponseHandler handler = request.getHandler();
        if (handler != null) {
            handler.setRequest(request);
            socket.responseMap.putHandler(request.getCreationTime(), handler);
        }
        socket.send2(request.getMessageType());
    }
}
