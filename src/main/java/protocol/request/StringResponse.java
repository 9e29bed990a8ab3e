/*
 * Reply whose body is a single string, returned by both getBody and toString.
 */
package protocol.request;

import org.json.JSONException;
import org.json.JSONObject;

import response.BaseResponse;

public class StringResponse extends BaseResponse {
    public String body;

    public StringResponse(JSONObject data) throws JSONException {
        super(data);
        // Throws JSONException when the body is missing.
        this.body = data.getString("body");
    }

    public String getBody() {
        return this.body;
    }

    @Override
    public String toString() {
        return getBody();
    }
}
