/*
 * Downloads a file over HTTPS and delivers its bytes to the callback. execute builds the URL with
 * basePath as authority and fileName as path, lets the Authorizer modify the builder, and submits
 * a streaming GET. The response body is read fully into memory and passed to onSuccess; request or
 * read failures go to onError. The callback is called with no null check, so it must be set.
 */
package app.messaging;

import android.net.Uri;

import com.evdedex.infra.Command;
import com.evdedex.infra.ICallback;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import okhttp3.Response;

import app.http.executor.RequestExecutor;
import app.http.request.HttpRequest;
import app.http.request.StreamGetRequest;
import app.logging.Logger;
import app.participant.Authorizer;

public class DownloadFileCommand implements Command {
    public String fileName;
    public Authorizer authorizer;
    public ICallback callback;
    public String basePath;
    /**
     * Passed to setQueryParams, so these entries become query parameters of the request.
     */
    public List headers;

    public DownloadFileCommand(String basePath, String fileName, Authorizer authorizer, List headers, ICallback<byte[], Exception> callback) {
        this.fileName = fileName;
        this.authorizer = authorizer;
        this.callback = callback;
        this.basePath = basePath;
        this.headers = headers;
    }

    @Override
    public void execute() {
        Uri.Builder uri = new Uri.Builder();
        uri.scheme("https");
        // Set as an already-encoded authority, so basePath must be a host, optionally with a port,
        // without scheme or path.
        uri.encodedAuthority(basePath);
        uri.path(fileName);
        // authorize runs before build, so whatever it adds to the builder is part of the final
        // URL.
        authorizer.authorize(uri);

        HttpRequest request = new StreamGetRequest(uri.build().toString());
        request.setTimeout(30000);
        request.setQueryParams(headers);

        Logger.instance.debug("DownloadFileRequest", "Downloading file from swift...");

        request.setCallback(new ICallback<Response, Exception>() {
            @Override
            public void onSuccess(Response response) {
                handleResponse(response);
            }

            @Override
            public void onError(Exception exception) {
                handleError(exception);
            }

            protected void handleResponse(Response response) {
                InputStream isConn = response.body().byteStream();
                int nRead;
                // Reads in 16 KiB chunks. For example, a 40000-byte body can arrive as 16384,
                // 16384 and 7232 bytes before read returns -1.
                byte[] data = new byte[16384];
                try (ByteArrayOutputStream buffer = new ByteArrayOutputStream();) {
                    Logger.instance.debug("DownloadFileRequest", "Downloading file from swift....  ");
                    while ((nRead = isConn.read(data, 0, data.length)) != -1) {
                        buffer.write(data, 0, nRead);
                    }
                    buffer.flush();
                    byte[] byteArray = buffer.toByteArray();
                    Logger.instance.debug("DownloadFileRequest", "Downloading file from swift - byteArray.length  = " + byteArray.length);
                    callback.onSuccess(byteArray);
                } catch (IOException e) {
                    // An IOException while reading drops the partial buffer and reports only the
                    // error.
                    callback.onError(e);
                }
            }

            protected void handleError(Exception exception) {
                callback.onError(exception);
            }
        }); // end request callback

        RequestExecutor.submit(request);

    }
}
