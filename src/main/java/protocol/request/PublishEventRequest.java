/*
 * Builds "ms.PublishEvent" requests for three event kinds. Each constructor fills only the fields
 * its kind uses, and the switch in populateBody reads only those fields. eventType must therefore
 * match the constructor used: a ChatStateEvent built with the content constructor leaves chatState
 * null, and chatState.name() throws NullPointerException. PublishEventResponse reads back the
 * sequence number the reply carries.
 */
package protocol.request;

import com.evdedex.api.request.message.PublishMessage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.model.ActivityState;
import app.participant.ContentInfo;
import app.participant.EventMetadata;

import response.BaseResponse;

public class PublishEventRequest extends Request2 {
    public String conversationId;
    public String dialogId;
    public PublishMessage message;
    public ContentInfo contentInfo;
    public EventType eventType;
    public ActivityState chatState;
    public int[] sequenceList;
    public String status;
    public String eventId;
    public EventMetadata metadata;

    /**
     * The constant names are sent as strings through name(), so renaming one changes what goes
     * over the wire.
     */
    public enum EventType {
        ContentEvent,
        ChatStateEvent,
        AcceptStatusEvent
    }

    /**
     * Constructor for ContentEvent: contentInfo and message must be non-null for serialization.
     */
    public PublishEventRequest(String dialogId, String conversationId, PublishMessage message, EventType eventType, ContentInfo contentInfo, String eventId, EventMetadata metadata) {
        this.dialogId = dialogId;
        this.conversationId = conversationId;
        this.message = message;
        this.contentInfo = contentInfo;
        this.eventType = eventType;
        this.eventId = eventId;
        this.metadata = metadata;
    }

    /**
     * Constructor for ChatStateEvent.
     */
    public PublishEventRequest(String dialogId, String conversationId, EventType eventType, ActivityState chatState) {
        this.dialogId = dialogId;
        this.conversationId = conversationId;
        this.eventType = eventType;
        this.chatState = chatState;
    }

    /**
     * Constructor for AcceptStatusEvent: sequenceList must be non-null, or the loop in
     * populateBody throws.
     */
    public PublishEventRequest(String dialogId, String conversationId, EventType eventType, String status, int[] sequenceList, EventMetadata metadata) {
        this.dialogId = dialogId;
        this.conversationId = conversationId;
        this.eventType = eventType;
        this.status = status;
        this.sequenceList = sequenceList;
        this.metadata = metadata;
    }

    @Override
    public String getType() {
        return "ms.PublishEvent";
    }

    @Override
    public void populateBody(JSONObject obj) throws JSONException {
        JSONObject body = new JSONObject();
        body.put("dialogId", this.dialogId);
        body.put("conversationId", this.conversationId);
        JSONObject event = new JSONObject();
        event.put("type", this.eventType.name());
        // Switching on a null eventType throws NullPointerException, and so does name() on the
        // line above it.
        switch (this.eventType) {
            case ContentEvent:
                event.put("contentType", this.contentInfo.getMimeType());
                event.put("message", this.message.getMessage());
                // eventId goes on the body, not on the event object.
                body.put("eventId", this.eventId);
                EventMetadata eventMetadata = this.metadata;
                if (eventMetadata != null) {
                    // Metadata is written on the outer request object, beside the body, and only
                    // when it is non-null.
                    obj.put("metadata", eventMetadata.toJson());
                    break;
                }
                break;
            case ChatStateEvent:
                event.put("chatState", this.chatState.name());
                break;
            case AcceptStatusEvent:
                event.put("status", this.status);
                JSONArray list = new JSONArray();
                // Example: {3, 4} serializes as [3,4].
                for (int e : this.sequenceList) {
                    list.put(e);
                }
                event.put("sequenceList", list);
                EventMetadata eventMetadata2 = this.metadata;
                if (eventMetadata2 != null) {
                    obj.put("metadata", eventMetadata2.toJson());
                    break;
                }
                break;
        }
        body.put("event", event);
        obj.put("body", body);
    }

    public static class PublishEventResponse extends BaseResponse {
        public EventSequence data;

        public PublishEventResponse(JSONObject data) throws JSONException {
            super(data);
            this.data = new EventSequence();
            JSONObject body = data.getJSONObject("body");
            if (body != null) {
                // A body without "sequence" gives -1.
                this.data.sequence = body.optInt("sequence", -1);
            }
        }

        public EventSequence getData() {
            return this.data;
        }

        public static class EventSequence {
            public int sequence;
        }
    }
}
