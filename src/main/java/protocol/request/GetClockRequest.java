/*
 * Builds a "GetClock" request with an empty body object. GetClockResponse reads body.currentTime
 * as a long, and getJSONObject and getLong throw JSONException when the body or the field is
 * missing.
 */
package protocol.request;

import org.json.JSONException;
import org.json.JSONObject;

import response.BaseResponse;

public class GetClockRequest extends Request2 {
    @Override
    public String getType() {
        return "GetClock";
    }

    @Override
    public void populateBody(JSONObject obj) throws JSONException {
        JSONObject body = new JSONObject();
        obj.put("body", body);
    }

    public static class GetClockResponse extends BaseResponse {
        /**
         * Public static and not final, so any code can reassign it.
         */
        public static String responseType = "GetClockResponse";
        public ClockData clock;

        public GetClockResponse(JSONObject data) throws JSONException {
            super(data);
            this.clock = new ClockData();
            JSONObject body = data.getJSONObject("body");
            this.clock.currentTime = body.getLong("currentTime");
        }

        public static class ClockData {
            public long currentTime;
        }
    }
}
