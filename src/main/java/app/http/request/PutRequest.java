package app.http.request;

import com.evdedex.infra.network.http.body.HttpRequestBody;

/**
 * This class represents a HTTP PUT request, it contains the
 * HTTP requests method url query params and headers and also holds a callback for
 * handling the response.
 *
 */
public class PutRequest extends HttpRequest {

    /**
     * Fixes this request type to PUT. The body is stored as given and may be null.
     */
    public static final HttpMethod PUT_METHOD = HttpMethod.PUT;

    public PutRequest(String url) {
        super(url, PUT_METHOD);
    }

    @Override
    public void setBody(HttpRequestBody body) {
        // Unlike GetRequest, the body is kept so it can be sent with the request.
        this.body = body;
    }

    @Override
    public HttpRequestBody getBody() {
        return body;
    }

}
