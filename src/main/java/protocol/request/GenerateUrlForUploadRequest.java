/*
 * Builds an "ms.GenerateURLForUploadFile" request that carries the file type and size in a new
 * body object.
 */
package protocol.request;

import org.json.JSONException;
import org.json.JSONObject;

public class GenerateUrlForUploadRequest extends ServerRequest {
    public String fileType;
    public int fileSize;

    public GenerateUrlForUploadRequest(String fileExt, int size) {
        this.fileType = fileExt;
        this.fileSize = size;
    }

    @Override
    public String getType() {
        return "ms.GenerateURLForUploadFile";
    }

    @Override
    public void populateBody(JSONObject obj) throws JSONException {
        JSONObject body = new JSONObject();
        body.put("fileType", this.fileType);
        // The size is sent as a string, so 2048 becomes "2048".
        body.put("fileSize", String.valueOf(this.fileSize));
        obj.put("body", body);
    }
}
