/*
 * Base for socket requests: subclasses supply the message type, handler, key and description. This
 * class records a creation time from Clock and fans results out to registered callbacks.
 * SocketHandler passes the creation time to ResponseMap.onRequestHandled, so it acts as the key
 * that removes the request's handler.
 */
package app.socket;

import app.time.Clock;

import com.evdedex.infra.network.socket.ResponseCallback;

import java.util.ArrayList;
import java.util.Iterator;

public abstract class Request2 {
    public abstract  String getMessageType();
    public abstract  ResponseHandler getHandler();
    public abstract  String getRequestKey();
    public abstract String getDescription();
    public ArrayList callbacks = new ArrayList();


    public static long now() {
        return Clock.now();
    }

    /**
     * Set when the object is built; setCreationTime overrides it and so changes the key
     * SocketHandler uses when the request completes.
     */
    public long creationTime = now();

    public long getCreationTime() {
        return creationTime;
    }

    public Request2 setCreationTime(long time) {
        this.creationTime = time;
        return this;
    }

    public void addCallback(com.evdedex.infra.network.socket.ResponseCallback callback) {
        callbacks.add(callback);
    }

    /**
     * Calls a() on each callback in registration order; SocketHandler takes this path when a
     * response for the request parses to null.
     */
    public void notifyFailure() {
        for(Iterator it = callbacks.iterator(); it.hasNext();) {
            com.evdedex.infra.network.socket.ResponseCallback cb = (com.evdedex.infra.network.socket.ResponseCallback)it.next();
            cb.a();
        }
    }

    /**
     * Each callback receives the same response object, and may receive several if responses keep
     * arriving before the handler reports the request complete.
     */
    public void notifySuccess(Object response) {
        for(Iterator it = callbacks.iterator(); it.hasNext();) {
            com.evdedex.infra.network.socket.ResponseCallback cb = (com.evdedex.infra.network.socket.ResponseCallback)it.next();
            cb.onSuccess(response);
        }
    }
}
