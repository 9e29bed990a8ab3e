package app.request3;

import com.evdedex.messaging.commands.tasks.SubscriptionManager;

import org.json.JSONException;
import org.json.JSONObject;

import app.logging.Logger;
import app.socket.ResponseHandler;

import protocol.request.NamedRequest;
import protocol.request.StringResponse;

/**
 * Subscribes the socket to a dialog's messaging events from a sequence on: the events come as
 * messaging-event notifications; a refused subscription fails the dialog's query.
 */
public class SubscriptionRequest extends NamedRequest {
    public final String conversationId;
    public final String dialogId;
    public final int sequence;

    public SubscriptionRequest(String brandName, String conversationId, String dialogId, int sequence) {
        super(brandName);
        this.conversationId = conversationId;
        this.dialogId = dialogId;
        this.sequence = sequence;
    }

    @Override
    public String getDescription() {
        return "SubscribeMessagingEvents";
    }

    @Override
    public String getMessageType() {
        return new protocol.request.Request2() {
            @Override
            public String getType() {
                return "ms.SubscribeMessagingEvents";
            }

            @Override
            public void populateBody(JSONObject obj) throws JSONException {
                obj.put("body", new JSONObject().put("conversationId", conversationId).put("dialogId", dialogId)
                        .put("fromSeq", sequence));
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
                if (answer.statusCode >= 400) {
                    Logger.instance.warning("SubscriptionRequest", "Subscription refused for dialog " + dialogId + ": " + answer.getBody());
                    SubscriptionManager.Companion.notifyConversationFailed(dialogId);
                }
                return true;
            }

            @Override
            public StringResponse parse(JSONObject body) throws JSONException {
                return new StringResponse(body);
            }
        };
    }
}
