package app.participant;

import org.json.JSONObject;

import app.parsing.ChangeParseException;
import types.ConversationState;

/**
 * One change in a conversation-change notification: the conversation and its new state.
 */
public class ConversationChange {
    public final String conversationId;
    public final ConversationState state;

    public ConversationChange(JSONObject json) throws ChangeParseException {
        conversationId = json.optString("conversationId");
        try {
            state = ConversationState.valueOf(json.optString("state"));
        } catch (IllegalArgumentException e) {
            throw new ChangeParseException("Unknown conversation state: " + json.optString("state"));
        }
        if (conversationId.isEmpty()) {
            throw new ChangeParseException("No conversation id");
        }
    }
}
