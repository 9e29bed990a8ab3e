/*
 * Builds an "ms.GenerateURLForDownloadFile" request that sends relativePath in a new body object,
 * not in the inherited body field.
 */
package protocol.request;

import org.json.JSONException;
import org.json.JSONObject;

public class GenerateUrlForDownloadRequest extends ServerRequest {
    public String relativePath;

    public GenerateUrlForDownloadRequest(String relativePath) {
        this.relativePath = relativePath;
    }

    @Override
    public String getType() {
        return "ms.GenerateURLForDownloadFile";
    }

    @Override
    public void populateBody(JSONObject obj) throws JSONException {
        JSONObject body = new JSONObject();
        body.put("relativePath", this.relativePath);
        obj.put("body", body);
    }
}
