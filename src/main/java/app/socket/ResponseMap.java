/*
 * Tracks response handlers keyed by a long request key in a ConcurrentHashMap, falling back to a
 * factory-made general handler when a key has no entry. A handler leaves the map when its request
 * completes, or when the socket closes, at which point every handler is first sent onSocketClosed
 * and then the map is cleared. shutdown runs that same closing path.
 */
package app.socket;

import app.logging.Logger;

import com.evdedex.infra.sdkstatemachine.shutdown.ShutDown;

import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

public class ResponseMap implements ShutDown {
    public HandlerFactory factory = null;
    public ConcurrentHashMap handlers = new ConcurrentHashMap();

    public final ResponseHandler createGeneralHandler(String messageType) {
        if (factory == null) {
            return null;
        }
        return factory.createHandler(messageType);
    }

    /**
     * Looks up by the numeric reqId; an unknown key, including the -1 SocketHandler uses when a
     * message has none, yields a new general handler, or null when no factory is set.
     */
    public ResponseHandler getHandler(String messageType, long requestKey) {
        ResponseHandler result = (ResponseHandler) handlers.get(requestKey);
        if (result == null) {
            Logger.instance.debug("FLOW_RESPONSES_ResponseMap", "Getting general response for message type :" + messageType);
            result = createGeneralHandler(messageType);
        } else {
            Logger.instance.debug("FLOW_RESPONSES_ResponseMap", "Found response in map :" + messageType + " requestId = " + requestKey);
        }
        return result;
    }

    /**
     * A missing key only logs a warning, so a second completion for the same key changes nothing.
     */
    public void onRequestHandled(long key) {
        if (handlers.containsKey(key)) {
            handlers.remove(key);
            Logger.instance.debug("ResponseMap", "onRequestHandled: " + key + ", removing it from map. map = " + Logger.instance.maskValue(Arrays.toString(handlers.keySet().toArray())));
            return;
        }
        Logger.instance.warning("ResponseMap", "onRequestHandled NOT IN MAP! " + key + ", map = " + Logger.instance.maskValue(Arrays.toString(handlers.keySet().toArray())));
    }

    public void onSocketClosed() {
        Logger.instance.debug("ResponseMap", "onSocketClosed: sending event to all waiting requests. map = " + Logger.instance.maskValue(Arrays.toString(handlers.keySet().toArray())));
        // Each waiting handler hears about the close before the map is cleared; this map's
        // iterator is weakly consistent, so a handler added during the loop may be missed and is
        // then dropped by clear.
        Collection values = handlers.values();
        Iterator it = values.iterator();
        while (it.hasNext()) {
            ((ResponseHandler) it.next()).onSocketClosed();
        }

        handlers.clear();
    }

    public void setFactory(HandlerFactory factory) {
        this.factory = factory;
    }

    public void putHandler(long key, ResponseHandler handler) {
        handlers.remove(key);
        handlers.put(key, handler);
    }

    public void shutdown() {
        onSocketClosed();
        handlers.clear();
    }
}
