/*
 * Asks the server to move one dialog to the CLOSE state, sending brand id, dialog id and owner id
 * as a dialog-change property. The handler treats any 2xx status as success and anything else as
 * failure. It logs each outcome and informs the optional callback set through setCloseCallback.
 * The callback must be set before the response arrives to be told, and the request completes
 * either way.
 */
package app.request3;

import com.evdedex.infra.ICallback;

import org.json.JSONException;
import org.json.JSONObject;

import app.errors.ErrorCode;
import app.logging.Logger;
import app.socket.ResponseHandler;

import protocol.ConversationPropertyRequest;
import protocol.request.NamedRequest;
import protocol.request.StringResponse;

import types.DialogState;

public class CloseDialogRequest extends NamedRequest {

    /**
     * Optional; both outcomes skip it when it is null.
     */
    public ICallback closeCallback;

    public final String dialogId;
    public final String brandId;
    public final String ownerId;

    public CloseDialogRequest(String brandName, String brandId, String dialogId, String ownerId) {
        super(brandName);

        this.dialogId = dialogId;
        this.brandId = brandId;
        this.ownerId = ownerId;
    }

    @Override
    public String getMessageType() {
        return new ConversationPropertyRequest(brandId, dialogId, "DialogChange", ownerId, DialogState.CLOSE).serialize(getCreationTime());
    }

    @Override
    public String getDescription() {
        return "CloseDialogRequest";
    }

    @Override
    public ResponseHandler getHandler() {
        return new ResponseHandler() {

            @Override
            public String getType() {
                return null;
            }

            @Override
            public boolean isRequestComplete(Object response) {
                return handleResponse((StringResponse) response);
            }

            public boolean handleResponse(StringResponse response) {
                // Success is the range 200 to 299; for example, 204 succeeds and 302 fails.
                if (response.statusCode >= 200 && response.statusCode < 300) {
                    Logger.instance.debug("CloseDialogRequest", "Succeeded, close dialog response code: " + response.statusCode);

                    if (closeCallback != null) {
                        // On success the callback receives the numeric status code.
                        closeCallback.onSuccess(response.statusCode);
                    }
                } else {
                    Logger.instance.error("CloseDialogRequest", ErrorCode.ERR_000000C2, "Error, close dialog response code: " + response.statusCode);
                    if (closeCallback != null) {
                        // The failure carries only the status code as its exception message, for
                        // example "500".
                        closeCallback.onError(new Exception(String.valueOf(response.statusCode)));
                    }
                }
                return true;
            }

            @Override
            public StringResponse parse(JSONObject body) throws JSONException {
                return new StringResponse(body);
            }
        };
    }

    public void setCloseCallback(ICallback closeCallback) {
        this.closeCallback = closeCallback;
    }
}
