/*
 * Reads the common fields of a server event from JSON, falling back to defaults when keys are
 * absent, and parses the nested event object when one is present.
 */
package app.messaging3;

import android.text.TextUtils;

import com.evdedex.api.exception.BadMessageException;

import org.json.JSONException;
import org.json.JSONObject;

import app.participant.EventData;
import app.participant.OriginatorMetadata;

/**
 * Server event base JSONObject.
 */
public class ServerEvent {
    public EventData event;
    public String originatorId;
    public String dialogId;
    public String eventId;
    public long serverTimestamp;
    public int sequence;

    // Originator metadata
    public OriginatorMetadata originatorMetadata;

    /**
     * Create server event base JSONObject
     *
     * @param json source json
     */
    public ServerEvent(JSONObject json) throws BadMessageException, JSONException {
        // -1 marks a missing sequence; serverTimestamp below defaults to 0 and dialogId to an
        // empty string.
        sequence = json.optInt("sequence", -1);
        originatorId = json.optString("originatorId");
        // For example, originatorId "a" with originatorPId "b" yields "b", while a null or empty
        // originatorPId keeps "a".
        String originatorPid = json.isNull("originatorPId") ? null : json.optString("originatorPId");
        if (!TextUtils.isEmpty(originatorPid)) {
            originatorId = originatorPid;
        }
        serverTimestamp = json.optLong("serverTimestamp");
        dialogId = json.optString("dialogId");
        // isNull is true for a missing key and for an explicit JSON null, so eventId is null in
        // both cases rather than the text "null".
        eventId = json.isNull("eventId") ? null : json.optString("eventId");
        JSONObject subEvent = json.optJSONObject("event");
        if (subEvent == null) {
            event = null;
        } else {
            event = new EventData(subEvent);
            // Metadata is read only when an event object exists; otherwise it stays null.
            originatorMetadata = OriginatorMetadata.fromJson(json.optJSONObject("originatorMetadata"));
        }
    }

    @Override
    public String toString() {
        // Returns "null" when the JSON had no event object.
        return String.valueOf(event);
    }

}
