/*
 * Builds the JSON body for a secure chat request from the API key given at construction.
 * buildRequestJson nests objects as request then header. The header holds a service context with
 * fixed app, business-line and channel names, a security context with the key, a sensor data
 * string and the user agent string.
 */
package app.secure.chat;

import android.util.Log;

import com.akamai.botman.CYFMonitor;

import app.support.UserAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class SecureChatRequest {
    public String apiKey;

    public SecureChatRequest(String apiKey) {
        this.apiKey = apiKey;
    }

    public JSONObject buildRequestJson() {
        JSONObject requestBody = new JSONObject();
        JSONObject request = new JSONObject();
        JSONObject header = new JSONObject();
        JSONObject serviceContext = new JSONObject();
        JSONObject securityContext = new JSONObject();
        // Inner objects are filled before being attached to their parents, so if a put throws, the
        // error is only logged. The returned body then lacks the later levels and may be an empty
        // object.
        try {

            serviceContext.put("appName", "SPECIALTY_ANDROID");
            serviceContext.put("lineOfBusiness", "Specialty");
            serviceContext.put("channelName", "MOBILE");

            securityContext.put("apiKey", apiKey);

            header.put("serviceContext", serviceContext);
            header.put("securityContext", securityContext);
            header.put("X-acf-sensor-data", CYFMonitor.b());
            header.put("User-Agent", UserAgent.getUserAgent());
            request.put("header", header);
            requestBody.put("request", request);
        } catch (JSONException ex) {
            Log.e(SecureChatRequest.class.getCanonicalName(), "Error in creation of secure chat JSON request String " + ex.getMessage());
        }
        return requestBody;
    }
}
