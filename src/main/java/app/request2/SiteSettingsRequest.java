/*
 * Retrieves an account's property settings from a host with a GET and delivers the non-empty body
 * to the callback as a string. An empty body is logged with an error code and turned into onError,
 * and transport errors are forwarded as they are. The callback is invoked without a null check, so
 * it must be set before a response can arrive.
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

public class SiteSettingsRequest implements Command {

    public ICallback<String, Exception> callback;
    public String host;
    public String accountId;
    public List headers;

    public SiteSettingsRequest(String host, String accountId, List headers, ICallback<String, Exception> callback) {
        this.host = host;
        this.callback = callback;
        this.accountId = accountId;
        this.headers = headers;
    }

    @Override
    public void execute() {
        // Both placeholders are filled in order: host first, then accountId.
        String url = String.format("https://%s/api/account/%s/configuration/setting/accountproperties", host, accountId);

        HttpRequest getRequest = new GetRequest(url);
        getRequest.setTimeout(30 * 1000);
        getRequest.setQueryParams(headers);

        getRequest.setCallback(new ICallback<String, Exception>() {
            @Override
            public void onSuccess(String res) {
                    // TextUtils.isEmpty treats both a null body and a zero-length body as empty.
                    if (TextUtils.isEmpty(res) == false) {
                        Logger.INSTANCE.debug("SiteSettingsRequest","siteSettingsRequest - onCompleted " + res);
                        getCallback().onSuccess(res);
                    } else {
                        Logger.INSTANCE.error("SiteSettingsRequest",ErrorCode.ERR_0000004C,"onSuccess: site settings string is empty");
                        getCallback().onError(new Exception("site settings string is empty"));
                    }
            }

            @Override
            public void onError(Exception exception) {
                Logger.INSTANCE.debugWithThrowable("SiteSettingsRequest","Exception: ", exception);
                // The original exception is passed on without wrapping.
                getCallback().onError(exception);
            }
        });
        RequestExecutor.execute(getRequest);
    }

    private ICallback<String, Exception> getCallback() {
        return callback;
    }
}
