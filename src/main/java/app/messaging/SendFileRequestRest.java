/*
 * Posts a JSON message body to an account's consumer messaging REST endpoint over HTTPS. execute
 * builds the URL from SendFileParams and submits the POST. The body comes from the stored
 * request's getMessageType at the time the body is read. The success handler only logs the
 * response and the error handler does nothing, so no result reaches the caller.
 */
package app.messaging;

import android.net.Uri;

import com.evdedex.infra.Command;
import com.evdedex.infra.ICallback;

import com.evdedex.infra.network.http.body.HttpRequestBody;

import app.http.request.PostRequest;
import app.logging.Logger;
import app.request3.SendMessageRequest;

import app.http.executor.RequestExecutor;

import protocol.request.NamedRequest;

public class SendFileRequestRest implements Command {
    public final SendFileParams params;
    public final NamedRequest store;

    public SendFileRequestRest(SendFileParams params , SendMessageRequest mStore) {
        this.params = params;
        this.store= mStore;
    }

    @Override
    public void execute() {

        // parse the given domain

        Uri.Builder uri = new Uri.Builder();
        // The https scheme and the domain are set as scheme and authority; params are
        // assumed filled and not checked here.
        uri.scheme("https").encodedAuthority(params.domain);
        // The placeholders are positional, so the account ID fills the first segment and the
        // consumer ID the second. For example, account 42 and consumer c7 give
        // /rest_api/account/42/messaging/consumer/c7.
        uri.path(String.format("/rest_api/account/%1$s/messaging/consumer/%2$s" , params.accountId ,  params.consumerId ));

        PostRequest request = new PostRequest(uri.build().toString());
        request.setBody(new HttpRequestBody() {
            @Override
            public String get() {
                // The body comes from store each time get is called, not at construction.
                String body = store.getMessageType();
                return body;
            }

            @Override
            public String getContentType() {
                return "application/json";
            }
        });
        // params.headers are applied as query parameters.
        request.setQueryParams((params.headers));
        request.setTimeout(30000);
        Logger.instance.debug("SendFileRequestRest", "Sending upload file to swift: ");
        request.setCallback(new ICallback<String, Exception>() {
            @Override
            public void onSuccess(String response) {
                handleResponse(response);
            }

            @Override
            public void onError(Exception exception) {
                handleError(exception);
                return;
            }

            protected void handleResponse(String response) {
                Logger.instance.debug("SendFileRequestRest", "Rest response: " + response);
                return;
            }

            protected void handleError(Exception exception) {
                return;
            }

        }); // end request callback

        RequestExecutor.submit(request);

    }
}
