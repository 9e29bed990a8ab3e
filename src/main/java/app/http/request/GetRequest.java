/*
 * Builds a GET request: the method is fixed to GET, any body given to setBody is dropped, and
 * getBody always returns null.
 */
package app.http.request;

import com.evdedex.infra.network.http.body.HttpRequestBody;

public class GetRequest extends HttpRequest {

    public static final HttpMethod GET_METHOD = HttpMethod.GET;

    public GetRequest(String url) {
        super(url, GET_METHOD);
    }

    @Override
    public void setBody(HttpRequestBody body) {}

    @Override
    public HttpRequestBody getBody() {
        return null;
    }
}
