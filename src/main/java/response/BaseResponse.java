package response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A message the messaging server sends over the socket: its type, the request id it answers and
 * its status code.
 */
public class BaseResponse {
    public String type;
    public long reqId;
    public int statusCode;

    public BaseResponse(JSONObject data) throws JSONException {
        // A response built from a bare list (QueryMessagesResponse) has no envelope.
        if (data == null) {
            return;
        }
        this.type = data.optString("type");
        this.reqId = data.optLong("reqId", -1);
        this.statusCode = data.optInt("code", -1);
    }
}
