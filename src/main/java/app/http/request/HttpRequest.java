/*
 * Holds the state shared by the app's HTTP requests: URL, method, headers, query params, timeout,
 * an optional body and an ICallback. When a response arrives, onResponse sorts it into success or
 * failure. A success goes through handleSuccess, which subclasses may override. A failure or an
 * IOException goes through onError, which logs it and forwards it to the callback. The callback is
 * only read when a result is delivered, so setCallback must be called before the response comes
 * back.
 */
package app.http.request;

import android.util.Pair;

import app.logging.Logger;
import com.evdedex.infra.ICallback;
import com.evdedex.infra.network.http.body.HttpRequestBody;
import errors.HttpErrors;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

public abstract class HttpRequest {


    public enum HttpMethod {GET, HEAD, POST, PUT}

    public ICallback callback;
    public HttpMethod method;
    /**
     * Stays null until setQueryParams is called, so getQueryParams can return null.
     */
    public List queryParams;
    public List headers;
    public HttpRequestBody body;

    public String url;
    public int timeout = 30 * 1000;


    public HttpRequest(String url, HttpMethod method) {
        this.url = url;
        this.method = method;
        headers = new ArrayList<>();

        // The User-Agent header always sits at index 0 so addHeader can replace it
        headers.add(Pair.create("User-Agent", "ANDROID"));
    }

    public void addHeader(String key, String value) {
        // The default at index 0 is replaced rather than a new entry appended, so the list keeps
        // exactly one User-Agent; key must not be null, since equals is called on it.
        if (key.equals("User-Agent")) {
            headers.set(0, Pair.create(key, value));
        } else
            headers.add(Pair.create(key, value));
    }

    public List getQueryParams() {
        return queryParams;
    }

    public List getHeaders() {
        return headers;
    }

    public HttpMethod getMethod() {
        return method;
    }

    public abstract HttpRequestBody getBody();

    public abstract void setBody(HttpRequestBody body);

    public int getTimeout() {
        return timeout;
    }

    public String getUrl() {
        return url;
    }

    public void setCallback(ICallback callback) {
        this.callback = callback;
    }

    public void setQueryParams(List queryParams) {
        this.queryParams = queryParams;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public final boolean isResponseSuccessful(Response response) {
        return response != null && response.isSuccessful();
    }

    public void onError(Exception e) {
        // A null exception is accepted: a plain warning is logged and null is still passed on to
        // the callback.
        if (e != null){
            Logger.INSTANCE.warningWithThrowable("HttpRequest", " Error while sending http request : Error msg: " + e.getMessage(), e);
        } else {
            Logger.INSTANCE.warning("HttpRequest", " Error while sending http request; no exception given");
        }

        if (callback != null) {
            callback.onError(e);
        }
    }

    public void onResponse(Response response) {
        try {
            if (isResponseSuccessful(response)) {
                Logger.INSTANCE.info("HttpRequest","onSuccess! " + response.code());
                if (callback != null) {
                    handleSuccess(response);
                }
            } else {
                Logger.INSTANCE.info("HttpRequest","onResponseFailure " + response);
                if (callback != null) {
                    // A failure reaches the callback only through here, so with no callback set it
                    // is only logged.
                    onError(HttpErrors.fromResponse(response));
                }
            }
        } catch (IOException e) {
            // An IOException thrown while handleSuccess reads the body takes the same error path
            // as a failed response.
            onError(e);
        }
    }

    public void handleSuccess(Response response) throws IOException {
        // Reads the whole body into a string, and a null response gives an empty string; callback
        // must be non-null, which onResponse checks first.
        callback.onSuccess(response == null ? "" : response.body().string());
    }
}
