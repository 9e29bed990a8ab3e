/*
 * Uploads a byte array with an HTTPS PUT and passes the server's response string or the error to
 * the callback. execute builds the URL from basePath and fileName and lets the Authorizer adjust
 * it. It then attaches the content as a text/plain body and submits with the configured timeout.
 * Both handlers call the callback without a null check, so it must be set.
 */
package app.messaging;

import android.net.Uri;

import com.evdedex.infra.Command;
import com.evdedex.infra.ICallback;

import app.http.body.BinaryRequestBody;

import app.http.request.PutRequest;
import app.logging.Logger;
import app.participant.Authorizer;

import app.http.executor.RequestExecutor;

import java.util.List;

public class UploadFileCommand implements Command {
    public String fileName;
    public Authorizer authorizer;
    public ICallback callback;
    public String basePath;
    public List headers;
    public byte[] content;
    /**
     * Defaults to 30000 ms, 30 seconds. The constructor replaces it only when a non-null Integer
     * is given.
     */
    public int timeoutMs = 30000;

    public UploadFileCommand(String basePath, String fileName, Authorizer authorizer, List headers, ICallback<String, Exception> callback, byte[] content, Integer timeoutMs) {
        this.fileName = fileName;
        this.authorizer = authorizer;
        this.callback = callback;
        this.basePath = basePath;
        this.content = content;
        this.headers = headers;
        if (timeoutMs != null) {
            this.timeoutMs = timeoutMs.intValue();
        }
    }

    @Override
    public void execute() {
        Uri.Builder uri = new Uri.Builder();
        uri.scheme("https");
        // basePath and fileName are joined into the path with no separator added; for example,
        // "/bucket/" and "a.txt" give /bucket/a.txt. This builder sets no authority of its own, so
        // only authorize can add one before build.
        uri.path(basePath + fileName);
        authorizer.authorize(uri);

        PutRequest request = new PutRequest(uri.build().toString());
        request.setBody(new BinaryRequestBody() {
            @Override
            public byte[] get() {
                // Returns the array reference the command holds.
                return content;
            }

            @Override
            public String getContentType() {
                return "text/plain";
            }
        });
        request.setQueryParams(headers);
        request.setTimeout(timeoutMs);


        Logger.instance.debug("UploadFileRequest", "Sending upload file to swift with timeout: " + timeoutMs);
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
                callback.onSuccess(response);
                return;
            }

            protected void handleError(Exception exception) {
                callback.onError(exception);
                return;
            }

        }); // end request callback

        RequestExecutor.submit(request);

    } // end execute


}
