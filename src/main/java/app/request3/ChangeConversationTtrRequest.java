/*
 * Sends a conversation property change that sets the TTR field of one conversation to a channel
 * type and a value. It completes on a string response, whose body it only logs, so nothing is
 * passed back to the caller.
 */
package app.request3;

import org.json.JSONException;
import org.json.JSONObject;

import app.logging.Logger;
import app.socket.ResponseHandler;

import protocol.ConversationPropertyRequest;
import protocol.request.NamedRequest;
import protocol.request.StringResponse;

import types.ConversationChannel;

public class ChangeConversationTtrRequest extends NamedRequest {
    public String conversationId;
    public ConversationChannel ttrType;
    public int ttrValue;

    public ChangeConversationTtrRequest(String brandName, String conversationId, ConversationChannel ttrType, int ttrValue) {
        super(brandName);
        this.conversationId = conversationId;
        this.ttrType = ttrType;
        this.ttrValue = ttrValue;
    }

    @Override
    public String getDescription() {
        return "ChangeConversationTTRRequest";
    }

    @Override
    public String getMessageType() {
        // The payload is rebuilt from the current fields on each call, so changes to ttrType or
        // ttrValue made after construction are included.
        return new ConversationPropertyRequest(conversationId, "TTRField", ttrType, ttrValue).serialize(getCreationTime());
    }

    @Override
    public ResponseHandler getHandler() {
        return new ResponseHandler() {
            @Override
            public String getType() {
                return "StringResponse";
            }

            @Override
            public boolean isRequestComplete(Object response) {
                return handleResponse((StringResponse) response);
            }

            public boolean handleResponse(StringResponse response) {
                Logger.instance.debug("ChangeConversationTTRRequest", "Got change ttr response: " + response.getBody());
                // Any status, including an error code, completes the request.
                return true;
            }

            @Override
            public StringResponse parse(JSONObject body) throws JSONException {
                return new StringResponse(body);
            }
        };
    }
}
