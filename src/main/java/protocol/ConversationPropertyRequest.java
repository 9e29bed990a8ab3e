package protocol;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

import protocol.request.Request2;
import types.ConversationChannel;
import types.ConversationState;
import types.DialogState;
import types.RateState;

/**
 * Changes one field of a conversation on the server ("cm.UpdateConversationField"): its
 * time-to-respond, the state of one of its dialogs, the consumer's satisfaction rating or the
 * conversation's own state.
 */
public class ConversationPropertyRequest extends Request2 {
    public final String conversationId;
    public final JSONObject field = new JSONObject();

    /** Time-to-respond change: the channel type and its value. */
    public ConversationPropertyRequest(String conversationId, String fieldName, ConversationChannel ttrType, int ttrValue) {
        this.conversationId = conversationId;
        put("field", fieldName);
        put("ttrType", ttrType.name());
        put("value", ttrValue);
    }

    /** Dialog change: the dialog of the brand's conversation, its owner and its new state. */
    public ConversationPropertyRequest(String brandId, String dialogId, String fieldName, String ownerId, DialogState state) {
        this.conversationId = dialogId;
        put("field", fieldName);
        put("brandId", brandId);
        put("dialogId", dialogId);
        put("ownerId", ownerId);
        put("state", state.name());
    }

    /** Satisfaction rating: the two ratings and how far the survey was filled in. */
    public ConversationPropertyRequest(String conversationId, String fieldName, int rating, int ratingSecondary, RateState rateState) {
        this.conversationId = conversationId;
        put("field", fieldName);
        put("rating", rating);
        put("ratingSecondary", ratingSecondary);
        put("rateState", rateState.name());
    }

    /** Conversation state change, under its own change id. */
    public ConversationPropertyRequest(String conversationId, String changeId, ConversationState state) {
        this.conversationId = conversationId;
        put("field", "ConversationStateField");
        put("changeId", changeId);
        put("conversationState", state.name());
    }

    public static String generateId() {
        return UUID.randomUUID().toString();
    }

    public final void put(String key, Object value) {
        try {
            field.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(key, e);
        }
    }

    @Override
    public String getType() {
        return "cm.UpdateConversationField";
    }

    @Override
    public void populateBody(JSONObject obj) throws JSONException {
        JSONObject body = new JSONObject();
        body.put("conversationId", conversationId);
        body.put("conversationField", new JSONArray().put(field));
        obj.put("body", body);
    }
}
