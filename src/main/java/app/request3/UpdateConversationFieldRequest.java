package app.request3;

import com.evdedex.infra.ICallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

import app.data.ConversationField;
import app.socket.ResponseHandler;

import protocol.request.NamedRequest;
import protocol.request.StringResponse;

/**
 * Changes fields of a conversation (cm.UpdateConversationField with its list of fields); the
 * callback gets the server's answer, or its refusal as the error.
 */
public class UpdateConversationFieldRequest extends NamedRequest {
    public final String conversationId;
    public final List<ConversationField> fields;
    public ICallback<String, Throwable> callback;

    public UpdateConversationFieldRequest(String brandName, String conversationId, List<ConversationField> fields) {
        super(brandName);
        this.conversationId = conversationId;
        this.fields = fields;
    }

    public void setCallback(ICallback<String, Throwable> callback) {
        this.callback = callback;
    }

    @Override
    public String getDescription() {
        return "UpdateConversationField";
    }

    @Override
    public String getMessageType() {
        return new protocol.request.Request2() {
            @Override
            public String getType() {
                return "cm.UpdateConversationField";
            }

            @Override
            public void populateBody(JSONObject obj) throws JSONException {
                JSONArray list = new JSONArray();
                for (ConversationField field : fields) {
                    list.put(field.toJson());
                }
                obj.put("body", new JSONObject().put("conversationId", conversationId).put("conversationField", list));
            }
        }.serialize(getCreationTime());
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
                StringResponse answer = (StringResponse) response;
                if (callback != null) {
                    if (answer.statusCode >= 400) {
                        callback.onError(new Exception("Failed to update conversation field, response: " + answer.getBody()));
                    } else {
                        callback.onSuccess(answer.getBody());
                    }
                }
                return true;
            }

            /** No answer comes once the socket closed: the change failed. */
            @Override
            public void onSocketClosed() {
                if (callback != null) {
                    callback.onError(new Exception("Socket closed before the conversation field was updated"));
                }
            }

            @Override
            public StringResponse parse(JSONObject body) throws JSONException {
                return new StringResponse(body);
            }
        };
    }
}
