/*
 * Parses socket responses and ties them to the Request2 that waits for them. SocketHandler
 * compares getType with the received type and may switch handlers via withExpectedType. It then
 * parses and calls isRequestComplete to decide whether the request's map entry is removed.
 */
package app.socket;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ResponseHandler {
    public Request2 request;

    public abstract String getType();

    public abstract Object parse(JSONObject str) throws JSONException;

    public abstract boolean isRequestComplete(Object obj);

    public Request2 getRequest() {
        return request;
    }

    public void setRequest(Request2 request) {
        this.request = request;
    }

    public void onSocketClosed() {
    }

    public ResponseHandler withExpectedType(String messageType) {
        return this;
    }

    public ResponseHandler getFallbackHandler(String messageType) {
        return null;
    }
}
