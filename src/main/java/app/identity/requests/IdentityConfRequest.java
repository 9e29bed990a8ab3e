/*
 * Carries three identity-confirmation values and serializes them into one flat JSON object under
 * the keys scoreToken, rxNumber and appRefNumber.
 */
package app.identity.requests;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class IdentityConfRequest {
    public String scoreToken;
    public String rxNumber;
    public String appRefNumber;

    public IdentityConfRequest(String scoreToken, String rxNumber, String appRefNumber) {
        this.scoreToken = scoreToken;
        this.rxNumber = rxNumber;
        this.appRefNumber = appRefNumber;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            // JSONObject.put with a null value removes the key, so null fields are absent from the
            // output.
            json.put("scoreToken", this.scoreToken);
            json.put("rxNumber", this.rxNumber);
            json.put("appRefNumber", this.appRefNumber);
        } catch (JSONException e) {
            Log.e("IdentityConfJSONReqBuilder", e.getMessage());
        }
        return json;
    }
}
