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
}
