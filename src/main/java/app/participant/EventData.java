package app.participant;

import com.evdedex.api.exception.BadMessageException;

import org.json.JSONArray;
import org.json.JSONObject;

import content.MessageContent;
import types.EventStatus;

/**
 * The event inside a server event: a content event (text, file or form), a rich (structured)
 * content event, a delivery-status event over a list of sequences, or a chat-state event. The
 * keys are those PublishEventRequest sends.
 */
public class EventData {

    public enum Type {
        ContentEvent,
        RichContentEvent,
        AcceptStatusEvent,
        ChatStateEvent
    }

    public final Type type;
    public String contentType;
    public MessageContent content;
    public EventStatus status;
    public int[] sequences;
    public String chatState;
    public JSONObject quickReplies;

    public EventData(JSONObject json) throws BadMessageException {
        try {
            type = Type.valueOf(json.optString("type"));
        } catch (IllegalArgumentException e) {
            throw new BadMessageException("Unknown event type: " + json.optString("type"), e);
        }
        switch (type) {
            case ContentEvent:
            case RichContentEvent:
                contentType = json.optString("contentType");
                content = type == Type.ContentEvent ? MessageContent.parse(contentType, json.opt("message"))
                        : MessageContent.parse(ContentInfo.text_structured_content.getMimeType(), json.opt("content"));
                quickReplies = json.optJSONObject("quickReplies");
                break;
            case AcceptStatusEvent:
                String statusName = json.optString("status");
                for (EventStatus value : EventStatus.values()) {
                    if (value.name().equals(statusName)) {
                        status = value;
                    }
                }
                JSONArray list = json.optJSONArray("sequenceList");
                sequences = new int[list == null ? 0 : list.length()];
                for (int i = 0; i < sequences.length; i++) {
                    sequences[i] = list.optInt(i);
                }
                break;
            case ChatStateEvent:
                chatState = json.optString("chatState");
                break;
        }
    }

    @Override
    public String toString() {
        return type + (contentType != null ? " " + contentType : "");
    }
}
