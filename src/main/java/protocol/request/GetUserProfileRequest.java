/*
 * Requests a user profile by id and wraps the reply's body object in a Participant.
 */
package protocol.request;

import app.participant.Participant;

import org.json.JSONException;
import org.json.JSONObject;

import response.BaseResponse;

public class GetUserProfileRequest extends Request2 {
    public String userId;

    public GetUserProfileRequest(String id) {
        this.userId = id;
    }

    @Override
    public String getType() {
        return "userprofile.GetUserProfile";
    }

    @Override
    public void populateBody(JSONObject obj) throws JSONException {
        // The body is the id string itself, not an object: id "u1" serializes with "body":"u1".
        obj.put("body", this.userId);
    }

    public static class GetUserProfileResponse extends BaseResponse {
        public Participant profile;

        public GetUserProfileResponse(JSONObject data) throws JSONException {
            super(data);
            // Throws JSONException when the reply's body is missing or not an object.
            this.profile = new Participant(data.getJSONObject("body"));
        }

        public Participant getProfile() {
            return this.profile;
        }
    }
}
