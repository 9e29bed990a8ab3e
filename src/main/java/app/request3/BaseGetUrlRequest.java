/*
 * Asks the server for a generated URL and reports the result through an IOnUrlReady callback;
 * subclasses supply the payload and the description, and this class supplies the shared response
 * handling. The handler built by getHandler expects a URL response. When the expected type is
 * "StringResponse", it swaps itself for a fallback that turns the status and body into an error.
 * Each response path and a socket close end in one callback call, either onUrlReady or onUrlError,
 * and each response path marks the request complete.
 */
package app.request3;

import android.text.TextUtils;

import com.evdedex.api.response.IOnUrlReady;

import org.json.JSONException;
import org.json.JSONObject;

import app.logging.Logger;
import app.socket.ResponseHandler;

import protocol.request.NamedRequest;
import protocol.request.ServerRequest;
import protocol.request.StringResponse;

import sdk.SdkContext;

public abstract class BaseGetUrlRequest extends NamedRequest {
    /**
     * Called on every outcome without a null check, so it must be set before a response or a
     * socket close arrives.
     */
    public IOnUrlReady callback;

    /**
     * @param callback receives the generated URL, or an error description if none could be obtained
     */
    public BaseGetUrlRequest(SdkContext brandContext, String brandId, IOnUrlReady callback) {
        // The brand name passed to the base request is looked up from brandId in the context's
        // brand registry.
        super(brandContext.brandRegistry.getBrandName(brandId));

        this.callback = callback;
    }

    @Override
    public ResponseHandler getHandler() {
        return new ResponseHandler() {
            @Override
            public String getType() {
                return ".ams.ms.BaseGenerateURL$Response";
            }

            @Override
            public ResponseHandler withExpectedType(String type) {
                // For the "StringResponse" type the fallback below handles the response in place
                // of this handler; for other types the base class's fallback decides, and if it
                // gives none this handler stays.
                ResponseHandler fallbackHandler = getFallbackHandler(type);
                if (fallbackHandler != null) {
                    return fallbackHandler;
                }

                return this;
            }

            @Override
            public ResponseHandler getFallbackHandler(String type) {
                if (TextUtils.equals(type, "StringResponse")) {
                    return new ResponseHandler() {
                        @Override
                        public String getType() {
                            return "StringResponse";
                        }

                        @Override
                        public boolean isRequestComplete(Object response) {
                            return handleResponse((StringResponse) response);
                        }

                        public boolean handleResponse(StringResponse response) {
                            Logger.instance.debug("BaseGetUrlRequest", "Received String response (" + response.statusCode + ").");
                            // A plain string response carries no URL, so any status, including
                            // 2xx, is reported as an error with its code and body.
                            callback.onUrlError("response code: " + response.statusCode + " error: " + response.getBody());
                            return true;
                        }

                        @Override
                        public StringResponse parse(JSONObject body) throws JSONException {
                            return new StringResponse(body);
                        }
                    };
                }

                return super.getFallbackHandler(type);
            }

            @Override
            public void onSocketClosed() {
                super.onSocketClosed();
                // The creation time prefixes the message to identify which request was lost.
                String error = getCreationTime() + ": Request lost (socket closed) for get url.";
                callback.onUrlError(error);
                Logger.instance.info("BaseGetUrlRequest", error);
            }

            @Override
            public boolean isRequestComplete(Object response) {
                return handleResponse((ServerRequest.ServerResponse) response);
            }

            public boolean handleResponse(ServerRequest.ServerResponse response) {
                // A body without relativePath is reported as a failure even though the response
                // parsed.
                if (response.getBody().relativePath == null) {
                    callback.onUrlError("No relative path returned!!");
                } else {
                    callback.onUrlReady(response.getBody());
                }
                // Returning true in both branches ends the request whether or not a URL came back.
                return true;
            }

            @Override
            public ServerRequest.ServerResponse parse(JSONObject body) throws JSONException {
                return new ServerRequest.ServerResponse(body);
            }
        };
    }
}
