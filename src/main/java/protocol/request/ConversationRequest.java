/*
 * Abstract base for conversation requests. Its nested ConversationResponse reads
 * body.conversationId from a reply, and getJSONObject and getString throw JSONException when
 * either field is missing.
 */
package protocol.request;

import org.json.JSONException;
import org.json.JSONObject;

import response.BaseResponse;

public abstract class ConversationRequest extends Request2 {

    public static class ConversationResponse extends BaseResponse {
        public ConversationBody body;

        public ConversationResponse(JSONObject messageData) throws JSONException {
            super(messageData);
            this.body = new ConversationBody();
            JSONObject body = messageData.getJSONObject("body");
            this.body.conversationId = body.getString("conversationId");
        }

        public ConversationBody getBody() {
            return this.body;
        }

        @Override
        public String toString() {
            // Example: conversationId "c1" prints as { response: { body: 'c1' } }.
            return "{ response: { body: " + "'" + getBody().toString() + "'" + " } }";
        }

        public static class ConversationBody {
            public String conversationId;

            @Override
            public String toString() {
                return this.conversationId;
            }
        }
    }
}
