package h5;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The body of the identity confirmation that follows a successful choice validation.
 */
public class ConfirmIdentityPayload {
    private final String scoreToken;
    private final String transactionId;
    private final String referenceId;

    public ConfirmIdentityPayload(String scoreToken, String transactionId, String referenceId) {
        this.scoreToken = scoreToken;
        this.transactionId = transactionId;
        this.referenceId = referenceId;
    }

    public JSONObject build() {
        JSONObject json = new JSONObject();
        try {
            json.put("scoreToken", scoreToken);
            json.put("transactionId", transactionId);
            json.put("referenceId", referenceId);
        } catch (JSONException e) {
            // put only fails on non-finite numbers
        }
        return json;
    }
}
