/*
 * Asks the messaging-history service for the download URL of a file shared in a conversation, and
 * returns it as a Uri. execute formats the request URL, adds a bearer token from the brand config
 * when one exists, and submits a GET. The response body is parsed as JSON for the download URL. An
 * empty body, a JSON error or a request failure goes to onError.
 */
package app.messaging;

import android.net.Uri;
import android.text.TextUtils;

import com.evdedex.infra.Command;
import com.evdedex.infra.ICallback;

import app.errors.ErrorCode;
import app.http.executor.RequestExecutor;
import app.http.request.GetRequest;
import app.http.request.HttpRequest;
import app.logging.Logger;

import app.model.BrandConfig;

import org.json.JSONException;
import org.json.JSONObject;

import sdk.SdkContext;

public class IncaFileUrlCommand implements Command {
    public final String fileId;
    public final String conversationId;
    public final ICallback callback;
    public final SdkContext context;
    public final String accountId;

    public IncaFileUrlCommand(SdkContext context, String accountId, String conversationId, String fileId, ICallback<Uri, Exception> callback) {
        this.context = context;
        this.accountId = accountId;
        this.conversationId = conversationId;
        this.fileId = fileId;
        this.callback = callback;
    }

    @Override
    public void execute() {
        String msgHistoryDomain = context.accounts.getServiceDomain(accountId, "msgHist");

        // conversationId and fileId are put into the query string by format. source is appended
        // through the Uri builder below.
        String path = String.format("https://%s/messaging_history/api/account/%s/conversations/consumer/file-sharing?conversationId=%s&fileId=%s",
                msgHistoryDomain,
                accountId,
                conversationId,
                fileId);

        path = Uri.parse(path)
                .buildUpon()
                .appendQueryParameter("source", "SDK_Android_History")
                .build()
                .toString();

        Logger.instance.debug("IncaGetFileUrlRequest", "Getting inca messages url " + path);

        // Without a brand config the header is still sent, with this empty token after "Bearer ".
        String token = "";
        BrandConfig accountData = context.accounts.getBrandConfig(accountId);
        if (accountData != null) {
            token = accountData.getAccessToken();
        }

        HttpRequest request = new GetRequest(path);
        request.addHeader("Authorization", "Bearer " + token);
        request.setQueryParams(context.accounts.getParameters(accountId));

        request.setTimeout(30000);

        request.setCallback(new ICallback<String, Exception>() {
            @Override
            public void onSuccess(String result) {
                handleResponse(result);
            }

            @Override
            public void onError(Exception exception) {
                handleError(exception);
            }

            protected void handleResponse(String response) {
                Logger.instance.debug("IncaGetFileUrlRequest", "onSuccess with INCA file response details " + response);

                // An empty body is reported to the caller as a failure.
                if (TextUtils.isEmpty(response)) {
                    callback.onError(new Exception("Empty response for file URL request"));
                    return;
                }

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // optString gives "" when urlForDownload is missing, so the callback then
                    // receives Uri.parse("") instead of an error.
                    Uri uri = Uri.parse(jsonObject.optString("urlForDownload"));

                    callback.onSuccess(uri);
                } catch (JSONException e) {
                    callback.onError(e);
                }
            }

            protected void handleError(Exception exception) {
                Logger.instance.errorWithThrowable("IncaGetFileUrlRequest", ErrorCode.ERR_000000CF, "Exception", exception);
                callback.onError(exception);
            }
        });

        RequestExecutor.submit(request);
    }
}
