/*
 * Publishes a chat state event for one conversation, carrying the ActivityState given at
 * construction. It completes as soon as a publish-event response arrives. The response is parsed
 * but not inspected, so the caller gets no result back.
 */
package app.request3;

import org.json.JSONException;
import org.json.JSONObject;

import app.model.ActivityState;
import app.socket.ResponseHandler;

import protocol.request.NamedRequest;
import protocol.request.PublishEventRequest;

public class ChatStateChangeRequest extends NamedRequest {
    /**
     * Fixed to ChatStateEvent at construction; getMessageType sends whatever value this field
     * holds at that point.
     */
    public PublishEventRequest.EventType chatState = PublishEventRequest.EventType.ChatStateEvent;
    public ActivityState chatStateInfo;
    public String eventId;
    public String conversationId;

    public ChatStateChangeRequest(String brandName, String conversationId, String eventId, ActivityState chatStateInfo) {
        super(brandName);
        this.conversationId = conversationId;
        this.eventId = eventId;
        this.chatStateInfo = chatStateInfo;
    }

    @Override
    public String getMessageType() {
        // Built fresh on each call from the current field values and stamped with the request's
        // creation time.
        return new PublishEventRequest(conversationId, eventId, chatState, chatStateInfo).serialize(getCreationTime());
    }

    @Override
    public String getDescription() {
        return "ChatStateChangeRequest";
    }

    @Override
    public ResponseHandler getHandler() {
        return new ResponseHandler() {
            @Override
            public String getType() {
                return "ms.PublishEventResponse";
            }

            @Override
            public boolean isRequestComplete(Object response) {
                return handleResponse((PublishEventRequest.PublishEventResponse) response);
            }

            public boolean handleResponse(PublishEventRequest.PublishEventResponse response) {
                // Any publish response, whatever its content, completes the request.
                return true;
            }

            @Override
            public PublishEventRequest.PublishEventResponse parse(JSONObject body) throws JSONException {
                return new PublishEventRequest.PublishEventResponse(body);
            }
        };
    }
}
