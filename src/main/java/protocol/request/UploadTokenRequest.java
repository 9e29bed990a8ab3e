/*
 * Builds an "ms.GenerateUploadToken" request whose body holds an "uploadable" object with the
 * dialog, form and invitation ids. UploadTokenResponse reads the token details from body.token in
 * the reply. GenerateUploadTokenRequest serializes this class and matches replies against
 * tokenType.
 */
package protocol.request;

import org.json.JSONException;
import org.json.JSONObject;

import response.BaseResponse;

public class UploadTokenRequest extends ServerRequest {
    public String dialogId;
    public String formId;
    public String invitationId;

    public UploadTokenRequest(String dialogId, String formId, String invitationId) {
        this.dialogId = dialogId;
        this.formId = formId;
        this.invitationId = invitationId;
    }

    @Override
    public String getType() {
        return "ms.GenerateUploadToken";
    }

    @Override
    public void populateBody(JSONObject obj) throws JSONException {
        JSONObject uploadable = new JSONObject();
        uploadable.put("type", "ms.GenerateUploadToken");
        uploadable.put("type", "SecureForm");
        uploadable.put("dialogId", this.dialogId);
        uploadable.put("formId", this.formId);
        uploadable.put("invitationId", this.invitationId);
        // Writes into the inherited body field, so each call replaces the earlier "uploadable"
        // entry in the same object.
        this.body.put("uploadable", uploadable);
        obj.put("body", this.body);
    }

    public static class UploadTokenResponse extends BaseResponse {
        /**
         * GenerateUploadTokenRequest's handler returns this as its type, so reassigning it changes
         * which replies that handler claims.
         */
        public static String tokenType = "ms.UploadToken";
        public TokenDetails token;

        public static class TokenDetails {
            public String type;
            public String value;
            public String writeToken;
        }

        public UploadTokenResponse(JSONObject details) throws JSONException {
            super(details);
            this.token = new TokenDetails();
            // Throws JSONException when body, token or any read field is missing.
            JSONObject tk = details.getJSONObject("body").getJSONObject("token");
            this.token.type = tk.getString("type");
            this.token.value = tk.getString("");
            // The reply's "writeOtk" field is stored as writeToken.
            this.token.writeToken = tk.getString("writeOtk");
        }

        public TokenDetails getToken() {
            return this.token;
        }
    }
}
