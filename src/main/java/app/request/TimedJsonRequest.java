/*
 * Base for plain JSON-object requests that bypass ApiRequest, giving each a five-second timeout
 * and no retries.
 */
package app.request;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public abstract class TimedJsonRequest extends JsonObjectRequest {

    public TimedJsonRequest(int method, String url, JSONObject request, Response.Listener listener, Response.ErrorListener errorListener) {
        super(method, url, request, listener, errorListener);

        applyDefaultRetryPolicy();
    }

    public final void applyDefaultRetryPolicy() {
        // 5 seconds converts to 5000 ms; with zero retries the request fails on its first timeout.
        setRetryPolicy(new DefaultRetryPolicy((int) TimeUnit.SECONDS.toMillis(5L),
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }
}
