/*
 * Builds a POST request: the method is fixed to POST, and the body given to setBody is stored in
 * the inherited field and returned by getBody.
 */
package app.http.request;

import com.evdedex.infra.network.http.body.HttpRequestBody;

public class PostRequest extends HttpRequest {

    public static final HttpMethod POST_METHOD = HttpMethod.POST;

    public PostRequest(String url) {
        super(url, POST_METHOD);
    }

    @Override
    public void setBody(HttpRequestBody body) {
        this.body = body;
    }

    @Override
    public HttpRequestBody getBody() {
        return body;
    }
}
