/*
 * Downloads the Android configuration document from a given host with a GET and passes the
 * non-empty body to the callback as a string. Empty bodies and transport errors both end in
 * onError calls. The callback field is used without a null check, so it must be set before
 * execute() runs and stay set until the response arrives.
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

public class ConfigurationRequest implements Command {

    public ICallback<String, Exception> callback;

    public String host;
    public List headers;

    public ConfigurationRequest(String host, List headers, ICallback<String, Exception> callback) {
        this.host = host;
        this.headers = headers;
        this.callback = callback;
    }

    @Override
    public void execute() {
        // The host is inserted right after the https scheme, so it must be a bare host name,
        // optionally with a port, and not a full URL.
        String url = String.format("https://%s/mobile/configuration/androidConfig.json", host);
        HttpRequest getRequest = new GetRequest(url);
        getRequest.setTimeout(30 * 1000);
        getRequest.setQueryParams(headers);

        getRequest.setCallback(new ICallback<String, Exception>() {
            @Override
            public void onSuccess(String res) {
                if (TextUtils.isEmpty(res) == false) {
                    // The full body goes to the debug log without masking.
                    Logger.INSTANCE.debug("ConfigurationRequest","configurationRequest - onCompleted " + res);
                    getCallback().onSuccess(res);
                } else {
                    Logger.INSTANCE.error("ConfigurationRequest",ErrorCode.ERR_0000004E,"onSuccess: configuration string is empty");
                    getCallback().onError(new Exception("Configuration string is empty"));
                }
            }

            @Override
            public void onError(Exception exception) {
                // The original exception is passed on without wrapping.
                Logger.INSTANCE.debugWithThrowable("ConfigurationRequest","Exception: ", exception);
                getCallback().onError(exception);
            }
        });
        RequestExecutor.execute(getRequest);
    }

    private ICallback<String, Exception> getCallback() {
        return callback;
    }
}
