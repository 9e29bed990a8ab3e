/*
 * Wraps the mfaToken in a one-key JSON object. The token sits in a static field, so every
 * instance's toJsonObject sends the token given to the most recently constructed instance.
 */
package app.service.request;

import org.json.JSONException;
import org.json.JSONObject;

public class MfaTokenValidationRequest extends ServiceRequest {
    public static String mfaToken;

    public MfaTokenValidationRequest(String mfaToken) {
        super("mfaTokenValidationRequest");
        MfaTokenValidationRequest.mfaToken = mfaToken;
    }

    public JSONObject toJsonObject() {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("mfaToken", mfaToken);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

}
