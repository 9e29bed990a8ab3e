package app.socket;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps the SDK's sockets, one a connection URL, with the state each is in.
 */
public class SocketManager {
    public static volatile SocketManager instance;

    public final ConcurrentHashMap<String, SocketState> states = new ConcurrentHashMap<>();

    public static SocketManager getInstance() {
        if (instance == null) {
            synchronized (SocketManager.class) {
                if (instance == null) {
                    instance = new SocketManager();
                }
            }
        }
        return instance;
    }

    public SocketState getState(String url) {
        SocketState state = states.get(url);
        return state != null ? state : SocketState.CLOSED;
    }

    public void setState(String url, SocketState state) {
        states.put(url, state);
    }

    public void shutdown() {
        states.clear();
    }
}
