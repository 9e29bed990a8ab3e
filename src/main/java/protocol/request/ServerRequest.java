/*
 * Abstract base whose nested ServerResponse wraps the reply's body object in a ResponseBody2.
 */
package protocol.request;

import org.json.JSONException;
import org.json.JSONObject;

import response.BaseResponse;
import response.ResponseBody2;

public abstract class ServerRequest extends Request2 {

    public static class ServerResponse extends BaseResponse {
        public ResponseBody2 body;

        public ServerResponse(JSONObject messageData) throws JSONException {
            super(messageData);
            // Throws JSONException when the body is missing or is not an object.
            this.body = new ResponseBody2(messageData.getJSONObject("body"));
        }

        public ResponseBody2 getBody() {
            return this.body;
        }
    }
}
