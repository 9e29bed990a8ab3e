/*
 * Turns a JSON array of server events into a list of ServerEvent objects.
 */
package protocol.request;

import com.evdedex.api.exception.BadMessageException;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

import app.logging.Logger;

import app.messaging3.ServerEvent;

import response.BaseResponse;

public class QueryMessagesResponse extends BaseResponse {
    public ArrayList messages;

    public QueryMessagesResponse(JSONArray messageData) throws JSONException {
        // The base response gets null, since this reply is an array, not an object.
        super(null);
        parseMessages(messageData);
    }

    public ArrayList getMessages() {
        return this.messages;
    }

    public final void parseMessages(JSONArray messageData) throws JSONException {
        // A new list replaces any earlier one, sized to the array length.
        this.messages = new ArrayList(messageData.length());
        for (int i = 0; i < messageData.length(); i++) {
            try {
                // A non-object element makes getJSONObject throw JSONException, which ends parsing
                // and leaves the constructor.
                this.messages.add(new ServerEvent(messageData.getJSONObject(i)));
            } catch (BadMessageException e) {
                // Bad messages are logged and skipped, so 5 entries with 1 bad one give a list of
                // 4.
                Logger.instance.warningWithThrowable("QueryMessagesResponse", "Bad message.", e);
            }
        }
    }
}
