/*
 * Posts a device-preference body to the touchID devicePreference path and parses the reply into
 * DevicePreferencesResponseModel. It logs the full URL each time Volley asks for it.
 */
package app.request;

import android.util.Log;

import com.android.volley.Response;
import com.selvilor.specialtyrx.api.models.response.DevicePreferencesResponseModel;
import app.network3.XmlAdapter;
import app.service.request.DevicePreferenceRequest;

import java.util.HashMap;

public class DevicePreferencesRequest extends ApiRequest {
    public static final String TAG = "b5.b";
    public HashMap headers = new HashMap();
    public DevicePreferenceRequest params;

    public DevicePreferencesRequest(XmlAdapter converter, boolean enabled, DevicePreferenceRequest devicePreferencesRequestBody, Response.Listener listener, Response.ErrorListener errorListener) {
        // 1 is Volley's POST constant; ApiRequest.getUrl puts the host in front of this relative
        // path.
        super(converter, 1, "/touchID/devicePreference?", DevicePreferencesResponseModel.class, listener, errorListener);
        this.params = devicePreferencesRequestBody;
    }

    public byte[] getBody() {
        return this.params.getPostBody();
    }

    public String getBodyContentType() {
        return "application/xml;charset=utf-8";
    }

    public String getUrl() {
        // Logs the host-prefixed URL built by ApiRequest, then returns that same value.
        Log.d(TAG, "URL :: " + super.getUrl());
        return super.getUrl();
    }
}
