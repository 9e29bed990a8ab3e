/*
 * Packs the client state key and the new password into a JSON object whose flowType tells an
 * unlock flow apart from a password flow. Only security and params are enabled, not header or
 * token.
 */
package app.service.request;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetPasswordJsonRequest extends ServiceRequest {
    public String clientStateKey;
    public String password;

    public ResetPasswordJsonRequest(String clientStateKey, String password) {
        super("ResetPasswordService");
        this.clientStateKey = clientStateKey;
        this.password = password;
        setUseSecurity(true);
        setUseParams(true);
    }

    public JSONObject toJsonObject(Boolean isLockedFromServer) {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("clientStateKey", clientStateKey);
            jsonObject.put("password", password);
            // isLockedFromServer is a boxed Boolean, so a null argument throws a
            // NullPointerException here when it is unboxed.
            if (isLockedFromServer) {
                jsonObject.put("flowType", "unlock");
            } else {
                jsonObject.put("flowType", "password");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }


}
