package app.command;

import com.evdedex.infra.Command;
import com.evdedex.infra.ICallback;

import app.http.executor.RequestExecutor;
import app.http.request.HttpRequest;
import app.http.request.PostRequest;
import sdk.SdkContext;

/**
 * Clears the brand's unread badge on its pusher.
 */
public class ClearBadgeCountCommand implements Command {
    public final SdkContext sdkContext;
    public final String brandId;
    public final ICallback callback;

    public ClearBadgeCountCommand(SdkContext sdkContext, String brandId, ICallback callback) {
        this.sdkContext = sdkContext;
        this.brandId = brandId;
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
        HttpRequest request = new PostRequest(pusherUrl);
        request.addHeader("authorization", "bearer " + sdkContext.brandRegistry.getToken(brandId));
        request.setCallback(callback);
        RequestExecutor.execute(request);
    }
}
