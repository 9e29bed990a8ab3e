/*
 * A GET request that passes the raw Response to the callback instead of a body string, leaving the
 * stream for the receiver to read.
 */
package app.http.request;

import okhttp3.Response;

public class StreamGetRequest extends GetRequest {


    public StreamGetRequest(String url) {
        super(url);
    }

    @Override
    public void handleSuccess(Response response) {
        if (callback != null) {
            // A null response is reported through onError rather than passed on.
            if (response == null) {
                onError(new Exception("No Stream Available!"));
            } else {
                callback.onSuccess(response);
            }
        }
    }
}
