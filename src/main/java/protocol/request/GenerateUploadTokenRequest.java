/*
 * Socket request that asks for an upload token and reports the outcome to an ICallback.
 * getMessageType serializes an UploadTokenRequest with this request's creation time as the
 * transaction id. getHandler returns a handler that parses replies, passes the token to the
 * callback's onSuccess, and calls onError on a bad status or a closed socket. setCallback must be
 * called before any reply or socket close arrives, since getCallback returns the field without a
 * check.
 */
package protocol.request;

import android.text.TextUtils;

import app.logging.Logger;

import app.socket.ResponseHandler;

import com.evdedex.infra.ICallback;

import org.json.JSONException;
import org.json.JSONObject;

import protocol.request.UploadTokenRequest.UploadTokenResponse;

public class GenerateUploadTokenRequest extends NamedRequest {
    public String dialogId;
    public String formId;
    public String invitationId;
    public ICallback callback;

    public GenerateUploadTokenRequest(String requestId, String dialogId, String formId, String invitationId) {
        super(requestId);
        this.dialogId = dialogId;
        this.formId = formId;
        this.invitationId = invitationId;
    }

    @Override
    public String getMessageType() {
        // A new UploadTokenRequest is built on each call from the three stored ids.
        return new UploadTokenRequest(this.dialogId, this.formId, this.invitationId).serialize(getCreationTime());
    }

    @Override
    public String getDescription() {
        return "GenerateUploadTokenRequest";
    }

    @Override
    public ResponseHandler getHandler() {
        return new ResponseHandler() {
            @Override
            public String getType() {
                return UploadTokenRequest.UploadTokenResponse.tokenType;
            }

            @Override
            public ResponseHandler withExpectedType(String expectedType) {
                ResponseHandler handler = getFallbackHandler(expectedType);
                return handler != null ? handler : this;
            }

            @Override
            public ResponseHandler getFallbackHandler(String expectedType) {
                if (TextUtils.equals(expectedType, "StringResponse")) {
                    return new ResponseHandler() {
                        @Override
                        public String getType() {
                            return "StringResponse";
                        }

                        @Override
                        public boolean isRequestComplete(Object response) {
                            return handleStringResponse((StringResponse) response);
                        }

                        public boolean handleStringResponse(StringResponse stringResponse) {
                            Logger.instance.debug("GenerateUploadTokenRequest", "Received String response (" + stringResponse.statusCode + ").");
                            // Status 200 or 201 returns false and leaves the request open. For
                            // example, 400 reports an error and returns true to finish it.
                            if (stringResponse.statusCode > 201) {
                                Logger.instance.warning("GenerateUploadTokenRequest", "Received bad response (" + stringResponse.statusCode + ").");
                                getCallback(GenerateUploadTokenRequest.this).onError(new Exception());
                                return true;
                            }
                            return false;
                        }

                        @Override
                        public StringResponse parse(JSONObject json) throws JSONException {
                            return new StringResponse(json);
                        }
                    };
                }
                return super.getFallbackHandler(expectedType);
            }

            @Override
            public void onSocketClosed() {
                super.onSocketClosed();
                Logger.instance.debug("GenerateUploadTokenRequest", "Giving up - socket closed");
                getCallback(GenerateUploadTokenRequest.this).onError(new Exception());
            }

            @Override
            public boolean isRequestComplete(Object response) {
                UploadTokenResponse tokenResponse = (UploadTokenResponse) response;
                return handleResponse(tokenResponse);
            }

            public boolean handleResponse(UploadTokenResponse response) {
                Logger logger = Logger.instance;
                // The token passes through maskValue before it is logged.
                logger.debug("GenerateUploadTokenRequest", "Got resolve response: " + logger.maskValue(response.getToken()));
                getCallback(GenerateUploadTokenRequest.this).onSuccess(response.getToken());
                return true;
            }

            @Override
            public UploadTokenResponse parse(JSONObject json) throws JSONException {
                Logger.instance.debug("GenerateUploadTokenRequest", "Got resolve response: " + json.optString("code"));
                // Only a "code" of "200", compared ignoring case, yields a parsed response. Any
                // other code, or a missing one (optString gives an empty string), returns null.
                if (json.optString("code").equalsIgnoreCase("200")) {
                    return new UploadTokenResponse(json);
                }
                return null;
            }
        };
    }

    public static ICallback getCallback(GenerateUploadTokenRequest generateTokenRequest) {
        return generateTokenRequest.callback;
    }

    public void setCallback(ICallback callback) {
        this.callback = callback;
    }
}
