/*
 * Fetches a badge count with an authenticated GET and passes the raw response body to a
 * caller-supplied callback. execute() builds the request, attaches the token, and hands it to
 * RequestExecutor. The result arrives later through the inner callback, which turns an empty body
 * or a null exception into an error. Failures are forwarded to the callback unchanged, but the
 * token-not-found reply is kept out of the error log.
 */
package app.request2;

import android.text.TextUtils;

import app.errors.ErrorCode;
import app.http.request.GetRequest;
import app.http.request.HttpRequest;
import app.http.executor.RequestExecutor;
import app.logging.Logger;

import com.evdedex.infra.Command;
import com.evdedex.infra.ICallback;

import java.util.List;

public class BadgeCounterRequest implements Command {
    public ICallback<String, Exception> callback;
    public String token;
    public String url;
    public List headers;

    public BadgeCounterRequest(String pusherUrl, String token, List headers, ICallback<String, Exception> callback) {
        this.url = pusherUrl;
        this.token = token;
        this.callback = callback;
        this.headers = headers;
    }

    @Override
    public void execute() {

        HttpRequest getRequest = new GetRequest(url);
        getRequest.setTimeout(30 * 1000);
        getRequest.addHeader("authorization", "bearer " + token);
        getRequest.setQueryParams(headers);

        Logger.INSTANCE.info("BadgeCounterRequest","Pusher url " + url);
        getRequest.setCallback(new ICallback<String, Exception>() {
            @Override
            public void onSuccess(String res) {
                if (TextUtils.isEmpty(res) == false) {
                    // Only a masked form of the body is written to the log.
                    Logger.INSTANCE.info("BadgeCounterRequest","onSuccess " + Logger.INSTANCE.maskValue(res));
                    // The callback is optional: when it is null the result is dropped.
                    if (callback != null) {
                        callback.onSuccess(res);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(new Exception("Error: empty response from the server"));
                    }
                }
            }

            @Override
            public void onError(Exception exception) {
                if (exception != null) {
                    // An error with a null message is always logged. Any other error is logged
                    // only when isNotTokenNotFound is true, so the 404 token-not-found reply still
                    // reaches the callback but skips the error log.
                    if (exception.getMessage() == null || isNotTokenNotFound(exception.getMessage())) {
                        Logger.INSTANCE.errorWithThrowable("BadgeCounterRequest", ErrorCode.ERR_0000004B,"onError ", exception);
                    }
                    if (callback != null) {
                        callback.onError(exception);
                        // Returning here keeps the fallback below from reporting a second error
                        // for the same failure.
                        return;
                    }
                }
                // Reached for a null exception, which is replaced by a generic failure. It is also
                // reached when the callback is null, and then nothing happens.
                if (callback != null) {
                    callback.onError(new Exception("Error: request failed"));
                }
            }
        });
        RequestExecutor.execute(getRequest);
    }

    /**
     * Matches an exact, whitespace-sensitive JSON fragment. A message containing
     * "statusCode":404,"internalCode":23 yields false, while the same text with a space after a
     * colon yields true.
     */
    public final boolean isNotTokenNotFound(String message) {
        return !message.contains("\"statusCode\":404,\"internalCode\":23");
    }
}
