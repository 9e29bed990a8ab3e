package errors;

import com.evdedex.infra.network.http.HttpException;

import java.io.IOException;

import okhttp3.Response;

/**
 * Turns an unsuccessful HTTP response into the SDK's HttpException.
 */
public abstract class HttpErrors {
    public static HttpException fromResponse(Response response) {
        String body = null;
        try {
            if (response.body() != null) {
                body = response.body().string();
            }
        } catch (IOException ignored) {
            // the status code alone still describes the failure
        }
        return new HttpException(response.code(), body);
    }

    /** An HTTP 401: the consumer's token expired. */
    public static boolean isTokenExpired(Throwable e) {
        return e instanceof HttpException && ((HttpException) e).getStatusCode() == 401;
    }

    /** An HTTP 401 or 403, which a new authentication mends (the request may then run again). */
    public static boolean isRecoverable(Throwable e) {
        return e instanceof HttpException && (((HttpException) e).getStatusCode() == 401 || ((HttpException) e).getStatusCode() == 403);
    }
}
