/*
 * Parses a conversation-change notification. The BaseResponse constructor reads the shared
 * response fields, and the required body object is then turned into a ChangeNotificationBody
 * holding a subscription id and an array of parsed changes. A missing body or an empty
 * subscription id aborts construction with JSONException, while a change that fails its own
 * parsing is logged and skipped. toAdapter creates a new handler for these notifications on each
 * call.
 */
package app.messaging3;

import android.text.TextUtils;

import app.errors.ErrorCode;
import app.handlers.ConversationChangeHandler;
import app.logging.Logger;
import app.parsing.ChangeParseException;
import app.participant.ConversationChange;
import app.socket.ResponseHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import response.BaseResponse;
import sdk.SdkContext;

/**
 * Notification about conversation changes, parsed from its JSON body.
 */
public class ConversationChangeNotification extends BaseResponse {

    public ChangeNotificationBody body;

    public ConversationChangeNotification(JSONObject json) throws JSONException {
        super(json);
        // getJSONObject throws when body is absent or not an object, so a notification without a
        // body is never built.
        JSONObject jsonBody = json.getJSONObject("body");
        this.body = new ChangeNotificationBody(jsonBody);
    }

    /**
     * Return a new handler for the relevant response.
     */
    public static ResponseHandler toAdapter(SdkContext sdkContext) {
        return new ConversationChangeHandler(sdkContext);
    }


    public static class ChangeNotificationBody {

        public String subscriptionId;
        public ConversationChange[] changes;

        public ChangeNotificationBody(JSONObject json) throws JSONException {
            subscriptionId = json.optString("subscriptionId");
            // optString yields an empty string for a missing key, so absent and empty ids are both
            // rejected.
            if (TextUtils.isEmpty(subscriptionId)) {
                throw new JSONException("no subscription id");
            }
            JSONArray jsonChanges = json.optJSONArray("changes");
            if (jsonChanges == null) {
                jsonChanges = new JSONArray();
            }
            // The array is sized from the JSON, so a change that fails to parse leaves a null slot
            // instead of shortening the array; readers of getChanges must expect nulls.
            changes = new ConversationChange[jsonChanges.length()];
            for (int i = 0; i < changes.length; i++) {
                try {
                    // Only ChangeParseException is caught; an element that is not a JSON object
                    // makes getJSONObject throw JSONException, which ends construction.
                    changes[i] = new ConversationChange(jsonChanges.getJSONObject(i));
                } catch (ChangeParseException e) {
                    Logger.instance.errorWithThrowable("cqm.ExConversationChangeNotification", ErrorCode.ERR_000000AE, "Failed to parse JSON", e);
                }
            }
        }

        public ConversationChange[] getChanges() {
            return changes;
        }

        public String getSubscriptionId() {
            return subscriptionId;
        }
    }
}
