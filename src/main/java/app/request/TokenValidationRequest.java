/*
 * Sends an MFA token validation as JSON to a fixed URL built from the apigee_services_url and
 * mfa_token_validation_service_uri resources. The caller chooses the method and response type, and
 * ApiRequest still does parsing and status-code handling.
 */
package app.request;

import com.akamai.botman.CYFMonitor;
import com.android.volley.Response;
import com.selvilor.specialtyrx.R;
import com.selvilor.specialtyrx.SpecialtyRxApp;
import app.network3.XmlAdapter;
import app.service.request.MfaTokenValidationRequest;
import app.support.UserAgent;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class TokenValidationRequest extends ApiRequest {
    /**
     * Resolved once when the class loads, so the app instance must exist by then. getUrl returns
     * this value directly, bypassing ApiRequest's host prefix.
     */
    public static final String TOKEN_URL = SpecialtyRxApp.getInstance().getString(R.string.apigee_services_url) +
            SpecialtyRxApp.getInstance().getString(R.string.mfa_token_validation_service_uri);

    public final String contentTypeKey = "Content-Type";
    public final String contentTypeValue = "application/json";
    public MfaTokenValidationRequest params;

    public TokenValidationRequest(XmlAdapter converter, int method, MfaTokenValidationRequest params, Class responseType, Response.Listener success, Response.ErrorListener error) {
        super(converter, method, TOKEN_URL, responseType, success, error);
        this.params = params;
    }

    @Override
    public byte[] getBody() {
        // UTF-8 bytes of the JSON from params, built anew on each call.
        return params.toJsonObject().toString().getBytes(StandardCharsets.UTF_8);
    }

    @Override
    public Map getHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put(contentTypeKey, contentTypeValue);
        headers.put(SpecialtyRxApp.getInstance().getString(R.string.bmp_header_key), CYFMonitor.b());
        headers.put("User-Agent", UserAgent.getUserAgent());
        headers.put(SpecialtyRxApp.getInstance().getString(R.string.apigee_header_name),
                SpecialtyRxApp.getInstance().getString(R.string.apigee_consumer_key));
        return headers;
    }

    @Override
    public String getUrl() {
        return TOKEN_URL;
    }
}
