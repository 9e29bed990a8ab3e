/*
 * Unregisters from the pusher by posting appId, lpid, platform and a softDelete flag through the
 * PushRequest flow. A non-empty reply, or an error whose message mentions a missing token, is
 * reported to the callback as a success with a null value; other errors are wrapped. An empty
 * reply only logs an error, and the callback is not called.
 */
package app.request2;

import android.text.TextUtils;

import authentication.AuthType;
import app.errors.ErrorCode;
import app.logging.Logger;

import sdk.core.ParticipantFilter;

import java.util.List;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class UnregisterPushRequest extends PushRequest {
    public ParticipantFilter userType;

    public UnregisterPushRequest(String pusherUrl, String lpid, String appId, String platform, String authType, List headers) {
        // No device token or extra id is needed to unregister, so both are passed as null.
        super(pusherUrl, lpid, appId, null, null, platform, authType, headers);
    }

    @Override
    public void onSuccess2(String res) {
        if (TextUtils.isEmpty(res) == false) {
            Logger.INSTANCE.debug("UnregisterPushRequest","onSuccess " + res);
            if (callback != null) {
                callback.onSuccess(null);
            }
        } else {
            Logger.INSTANCE.error("UnregisterPushRequest",ErrorCode.ERR_0000004D,"Unregister pusher with empty response");
        }
    }

    @Override
    public void onError(Exception exception) {
        // A null exception is ignored, and the callback is not called.
        if (exception != null) {
            Logger.INSTANCE.debugWithThrowable("UnregisterPushRequest","onError ", exception);
            if (callback != null) {
                // A pusher that no longer knows the token is treated as already unregistered.
                // A null message is reported as a failure.
                if (exception.getMessage() != null && exception.getMessage().contains("Token not found")) {
                    Logger.INSTANCE.debug("UnregisterPushRequest","handleError: token not found on pusher. Return success");
                    callback.onSuccess(null);
                } else {
                    // The original exception is kept as the cause of the wrapper.
                    callback.onError(new Exception("Failed to unregister to pusher. response message = ", exception));
                }

            }
        }
    }

    @Override
    public JSONObject buildJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("appId", appId);
            json.put("lpid", lpid);
            json.put("platform", platform);
            // True only for an agent using AUTH. userType stays null until setUserType is called,
            // which makes this false, and Objects.equals also handles a null authType.
            json.put("softDelete", (userType == ParticipantFilter.AGENT) && Objects.equals(authType, AuthType.AUTH.name()));

        } catch (JSONException ignored) {

        }
        return json;
    }
    /**
     * Must be called before execute() for the agent check in buildJson to see it.
     */
    public UnregisterPushRequest setUserType(ParticipantFilter userPar) {
        this.userType = userPar;
        return this;
    }
}
