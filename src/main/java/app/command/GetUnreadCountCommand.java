package app.command;

import com.evdedex.infra.ICallback;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import app.request2.BadgeCounterRequest;
import sdk.SdkContext;

/**
 * Asks the brand's pusher how many messages of each dialog the consumer has not read (a JSON
 * object of dialog id to count); the callback gets the total, and the counts stay cached.
 */
public class GetUnreadCountCommand {
    public static volatile Map<String, Integer> cachedUnreadCounts;

    public final SdkContext sdkContext;
    public final String brandId;
    public final String pusherUrl;
    public final String token;
    public final ICallback callback;

    public GetUnreadCountCommand(SdkContext sdkContext, String brandId, String pusherUrl, String token, ICallback callback) {
        this.sdkContext = sdkContext;
        this.brandId = brandId;
        this.pusherUrl = pusherUrl != null ? pusherUrl : sdkContext.brandRegistry.getPusherUrl(brandId);
        this.token = token != null ? token : sdkContext.brandRegistry.getToken(brandId);
        this.callback = callback;
    }

    public static Map<String, Integer> getCachedUnreadCounts() {
        return cachedUnreadCounts;
    }

    public void fetch() {
        if (pusherUrl == null) {
            callback.onError(new Exception("No pusher url for the brand"));
            return;
        }
        new BadgeCounterRequest(pusherUrl, token, null, new ICallback<String, Exception>() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    Map<String, Integer> counts = new HashMap<>();
                    int total = 0;
                    for (Iterator<String> it = json.keys(); it.hasNext(); ) {
                        String dialogId = it.next();
                        int count = json.optInt(dialogId);
                        counts.put(dialogId, count);
                        total += count;
                    }
                    cachedUnreadCounts = counts;
                    callback.onSuccess(total);
                } catch (Exception e) {
                    callback.onError(e);
                }
            }

            @Override
            public void onError(Exception exception) {
                callback.onError(exception);
            }
        }).execute();
    }
}
