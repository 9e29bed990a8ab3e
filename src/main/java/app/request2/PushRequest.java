/*
 * Provides the shared POST flow for requests sent to a pusher URL. execute() asks the subclass for
 * a JSON body, posts it to pusherUrl, and routes the response to the subclass hooks onSuccess2 and
 * onError. Subclasses decide what to send and what to report to the optional callback, which is
 * set through the chainable setCallback.
 */
package app.request2;

import app.http.body.JsonEntity;
import app.http.request.PostRequest;
import app.http.executor.RequestExecutor;
import app.logging.Logger;

import com.evdedex.infra.Command;
import com.evdedex.infra.ICallback;

import java.util.List;

import org.json.JSONObject;

public abstract class PushRequest implements Command {

    public String defaultId = "12345678";

    public String pusherUrl;
    public String deviceToken;
    public String lpid;
    public String appId;
    public String extraId;
    public String platform;
    public String authType;
    public List headers;
    public ICallback<String, Exception> callback;


    public PushRequest(String pusherUrl, String lpid, String appId,
                       String deviceToken, String extraId, String platform, String authType, List headers) {

        this.pusherUrl = pusherUrl;
        this.deviceToken = deviceToken;
        this.lpid = lpid;
        this.appId = appId;
        this.extraId = extraId;
        this.platform = platform;
        this.authType = authType;
        this.headers = headers;

    }

    /**
     * Called once per execute(), so the body reflects the field values at that moment.
     */
    public abstract JSONObject buildJson();

    public abstract void onError(final Exception exception);

    /**
     * Receives the raw response body, and each subclass decides whether an empty body counts as
     * success.
     */
    public abstract void onSuccess2(String res);


    /**
     * Returns this so the call can be chained after the constructor. If it is never called,
     * callback stays null.
     */
    public PushRequest setCallback(ICallback<String, Exception> callback) {
        this.callback = callback;
        return this;
    }


    @Override
    public void execute() {
        JSONObject pusherJson = buildJson();

        PostRequest postRequest = new PostRequest(pusherUrl);
        JsonEntity request = new JsonEntity(pusherJson);
        postRequest.setBody(request);
        postRequest.setQueryParams(headers);
        Logger.INSTANCE.info("PushRequest","Pusher url " + pusherUrl);
        Logger.INSTANCE.debug("PushRequest","pusherJson " + pusherJson.toString());
        Logger.INSTANCE.debug("PushRequest","pusherJson body " + request.toString());

        postRequest.setCallback(new ICallback<String, Exception>() {
            @Override
            public void onSuccess(String res) {
                onSuccess2(res);
            }

            @Override
            public void onError(Exception exception) {
                // The qualified call is required, because inside the anonymous class an
                // unqualified onError would call itself.
                PushRequest.this.onError(exception);
            }
        });

        RequestExecutor.execute(postRequest);

    }

}
