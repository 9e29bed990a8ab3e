/*
 * Base Volley request for the app's XML API. Subclasses supply a relative path, a response model
 * class and usually a body. This class prefixes the host from resources, adds the common headers
 * and parses the raw bytes into the model with the XmlAdapter. It also turns status codes other
 * than 0, 2004 and 3301 in a parsed model into Volley errors. Volley calls parseNetworkResponse
 * first and deliverResponse afterwards, so the status check runs on the already-parsed object.
 */
package app.request;

import android.content.Intent;
import android.util.Log;

import com.akamai.botman.CYFMonitor;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.selvilor.specialtyrx.R;
import com.selvilor.specialtyrx.SpecialtyRxApp;
import com.selvilor.specialtyrx.api.interfaces.ApiModelInterface;
import com.selvilor.specialtyrx.api.interfaces.ApiResponseInterface;
import com.selvilor.specialtyrx.data.dao.AppDataStore;
import com.selvilor.specialtyrx.receivers.BackgroundBroadcastReceiver;
import app.network3.XmlAdapter;
import app.support.UserAgent;

import java.util.HashMap;
import java.util.Map;

public abstract class ApiRequest extends Request {

    public Response.Listener responseListener;
    public Class responseType;
    public XmlAdapter converter;
    /**
     * Relative path as given by the subclass; getUrl joins it to host_api_base_url on every call
     * instead of storing a full URL.
     */
    public String url;

    public ApiRequest(XmlAdapter converter, int method, String url, Class responseType, Response.Listener responseListener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.responseListener = responseListener;
        this.responseType = responseType;
        this.url = url;
        this.converter = converter;

        // A 50000 ms timeout with zero retries means one attempt that fails after 50 seconds.
        // Caching is also turned off for every request built here.
        setRetryPolicy(new DefaultRetryPolicy(50000, 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        this.setShouldCache(false);
    }

    @Override
    public void deliverError(VolleyError error) {
        // Only the log depends on the null check; a null error is still passed on to Volley's
        // deliverError below.
        if (error != null) {
            Log.e(getClass().getCanonicalName(), error.getClass().getSimpleName() + ": " + error.getMessage());
        }

        super.deliverError(error);
    }

    @Override
    public void deliverResponse(Object response) {
        boolean isErrorResponse = false;
        // Responses that do not implement ApiResponseInterface, such as a String body, skip the
        // status check and go straight to the success listener.
        if (response instanceof ApiResponseInterface) {
            ApiResponseInterface apiResponse = (ApiResponseInterface) response;
            int statusCode = apiResponse.getStatusCode();
            String statusDescription = apiResponse.getStatusDesc();
            // 0, 2004 and 3301 are delivered as responses; every other code becomes an error,
            // and 3004, 3310 and 7705 also broadcast a logout while the user is logged in
            switch (statusCode) {
                case 0:
                case 2004:
                case 3301:
                    break;
                case 3004:
                case 3310:
                case 7705:
                    Log.d("ApiRequest", "deliverResponse: " + getUrl());
                    if (AppDataStore.getInstance().isLoggedIn()) {
                        Intent intent = new Intent("com.selvilor.specialtyrx.broadcast.action.logout");
                        intent.setClass(SpecialtyRxApp.getInstance(), BackgroundBroadcastReceiver.class);
                        intent.putExtra("key_status_code", statusCode);
                        intent.putExtra("key_status_desc", apiResponse.getStatusDesc());
                        SpecialtyRxApp.getInstance().sendBroadcast(intent, "com.selvilor.specialtyrx.permission.RECEIVE_BACKGROUND_BROADCASTS");
                    }
                    // falls through
                default:
                    isErrorResponse = true;
                    break;
            }

            if (isErrorResponse) {
                // Packs code and description into the message: code 3004 with description "X"
                // gives "STATUS_CODE:::3004:::STATUS_DESC:::X". The error listener gets this
                // instead of the parsed object, and the overridable deliverError above logs it
                // first.
                deliverError(new VolleyError("STATUS_CODE:::" + statusCode + ":::" + "STATUS_DESC:::" + statusDescription));
            }
        }

        // At most one listener is reached per response: the success listener runs only when no
        // error was delivered above.
        if (!isErrorResponse) {
            if (responseListener != null) {
                responseListener.onResponse(response);
            }
        }
    }

    @Override
    public String getBodyContentType() {
        return ("application/xml;charset=utf-8");
    }

    @Override
    public Map getHeaders() {
        Map headers = new HashMap<>();
        headers.put("Accept", "application/xml");
        headers.put("User-Agent", UserAgent.getUserAgent());
        // Read on every getHeaders call, not cached, and sent under the header name taken from the
        // bmp_header_key resource.
        String bmpTokenValue = CYFMonitor.b();
        headers.put(SpecialtyRxApp.getInstance().getString(R.string.bmp_header_key), bmpTokenValue);
        return headers;
    }


    @Override
    public String getUrl() {
        return SpecialtyRxApp.getInstance().getString(R.string.host_api_base_url) + url;
    }

    @Override
    public Response parseNetworkResponse(NetworkResponse response) {
        // String responses are decoded with the platform default charset and bypass the XML
        // adapter.
        if (responseType == String.class) {
            return Response.success((Object) new String(response.data), HttpHeaderParser.parseCacheHeaders(response));
        }

        if (ApiModelInterface.class.isAssignableFrom(responseType)) {
            String encoding = new String(response.data);

            return Response.success((Object) converter.parseModel(responseType, encoding), HttpHeaderParser.parseCacheHeaders(response));
        }

        // Reached when responseType is neither String nor an ApiModelInterface type.
        return null;
    }
}
