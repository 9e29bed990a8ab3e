package app.command;

import com.evdedex.infra.Command;
import com.evdedex.infra.ICallback;

import org.json.JSONObject;

import app.http.body.JsonEntity;
import app.http.executor.RequestExecutor;
import app.http.request.PostRequest;
import sdk.SdkContext;

/**
 * Tells the brand's pusher that the consumer read a dialog, so its unread count is cleared.
 */
public class SendReadAckCommand implements Command {
    public final SdkContext sdkContext;
    public final String brandId;
    public final String dialogId;
    public final String conversationId;
    public final ICallback callback;

    public SendReadAckCommand(SdkContext sdkContext, String brandId, String dialogId, String conversationId, ICallback callback) {
        this.sdkContext = sdkContext;
        this.brandId = brandId;
        this.dialogId = dialogId;
        this.conversationId = conversationId;
        this.callback = callback;
    }

    @Override
    public void execute() {
        String pusherUrl = sdkContext.brandRegistry.getPusherUrl(brandId);
        if (pusherUrl == null) {
            if (callback != null) {
                callback.onError(new Exception("No pusher url for the brand"));
            }
            return;
        }
        try {
            PostRequest request = new PostRequest(pusherUrl);
            request.addHeader("authorization", "bearer " + sdkContext.brandRegistry.getToken(brandId));
            request.setBody(new JsonEntity(new JSONObject().put("dialogId", dialogId).put("conversationId", conversationId)));
            request.setCallback(callback);
            RequestExecutor.execute(request);
        } catch (Exception e) {
            if (callback != null) {
                callback.onError(e);
            }
        }
    }
}
