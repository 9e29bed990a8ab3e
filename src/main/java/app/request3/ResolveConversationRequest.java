/*
 * Asks the server to move a conversation to CLOSE under a freshly generated property id, and
 * reports the result to an optional callback set through setCallback. Any status above 201 counts
 * as failure and goes to onError; any other status passes the body to onSuccess. Both outcomes
 * complete the request.
 */
package app.request3;

import com.evdedex.infra.ICallback;

import org.json.JSONException;
import org.json.JSONObject;

import app.logging.Logger;
import app.socket.ResponseHandler;

import protocol.ConversationPropertyRequest;
import protocol.request.NamedRequest;
import protocol.request.StringResponse;

import types.ConversationState;

public class ResolveConversationRequest extends NamedRequest {

    /**
     * Optional; with no callback the result is only logged.
     */
    public ICallback callback;
    public String conversationId;

    public ResolveConversationRequest(String brandName, String conversationId) {
        super(brandName);
        this.conversationId = conversationId;
    }

    @Override
    public String getDescription() {
        return "ResolveConversationRequest";
    }

    @Override
    public String getMessageType() {
        // A new id is generated on each call, so each build of the payload sends a different id.
        return new ConversationPropertyRequest(conversationId, ConversationPropertyRequest.generateId(), ConversationState.CLOSE).serialize(getCreationTime());
    }

    @Override
    public ResponseHandler getHandler() {
        return new ResponseHandler() {

            @Override
            public String getType() {
                return null;
            }

            @Override
            public boolean isRequestComplete(Object response) {
                return handleResponse((StringResponse)response);
            }

            public boolean handleResponse(StringResponse response) {


                // Only codes up to 201 succeed: 200 and 201 go to onSuccess, while 204 and 400 go
                // to onError.
                if (response.statusCode>201 ){
                    Logger.instance.warning("ResolveConversationRequest", "Received bad response (" + response.statusCode + ").");
                    if (callback != null) {
                        callback.onError(new Exception("Failed to resolve conversation, response: " + response));
                    }
                }else{
                    if (callback != null) {
                        callback.onSuccess(response.getBody());
                    }

                }

                // Logged after the callback, whichever outcome occurred.
                Logger.instance.debug("ResolveConversationRequest", "Got resolve conversation response: " + response);
                return true;
            }

            @Override
            public StringResponse parse(JSONObject body) throws JSONException {
                return new StringResponse(body);
            }
        };
    }

    public void setCallback(ICallback callback) {
        this.callback = callback;
    }

}
