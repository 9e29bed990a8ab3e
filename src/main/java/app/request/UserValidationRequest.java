/*
 * Sends an MFA user validation as JSON to a fixed URL from the apigee_services_url and
 * mfa_user_validation_service_uri resources, with caller-chosen method and response type. Body,
 * content type, headers and URL all override ApiRequest, which still parses the reply and maps
 * status codes.
 */
package app.request;

import com.akamai.botman.CYFMonitor;
import com.android.volley.Response;
import com.selvilor.specialtyrx.R;
import com.selvilor.specialtyrx.SpecialtyRxApp;
import app.network3.XmlAdapter;
import app.service.request.ResetPasswordJsonRequest;
import app.support.UserAgent;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class UserValidationRequest extends ApiRequest {

    /**
     * Resolved at class load from app resources; getUrl returns it without ApiRequest's host
     * prefix.
     */
    public static final String VALIDATION_URL = SpecialtyRxApp.getInstance().getString(R.string.apigee_services_url) +
            SpecialtyRxApp.getInstance().getString(R.string.mfa_user_validation_service_uri);
    /**
     * The service path alone; the reset-password screen names its performance trace after it.
     */
    public static final String URL_ENDPOINT_SUFFIX = SpecialtyRxApp.getInstance().getString(R.string.mfa_user_validation_service_uri);
    public ResetPasswordJsonRequest params;
    /**
     * Set from the constructor's primitive argument and passed to params.toJsonObject on each
     * getBody call.
     */
    public Boolean flag;
    public static final String CLASS_NAME = TokenValidationRequest.class.getCanonicalName();



    public UserValidationRequest(XmlAdapter converter, int method, ResetPasswordJsonRequest params, Class responseType, Response.Listener success, Response.ErrorListener error, boolean flag) {
        // Passing the full URL up stores it in ApiRequest's url field, but Volley reads the getUrl
        // override below instead.
        super(converter, method, VALIDATION_URL, responseType, success, error);
        this.params = params;
        this.flag = flag;

    }

    @Override
    public byte[] getBody() {
        // Serialized anew on every call and encoded as UTF-8.
        return params.toJsonObject(flag).toString().getBytes(StandardCharsets.UTF_8);
    }

    @Override
    public String getBodyContentType() {
        return "application/json; charset=utf-8";
    }

    /**
     * Replaces the base headers, so Accept is not sent; Content-Type comes from
     * getBodyContentType, which declares JSON.
     */
    @Override
    public Map getHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put(SpecialtyRxApp.getInstance().getString(R.string.bmp_header_key), CYFMonitor.b());
        headers.put("User-Agent", UserAgent.getUserAgent());
        headers.put(SpecialtyRxApp.getInstance().getString(R.string.apigee_header_name),
                SpecialtyRxApp.getInstance().getString(R.string.apigee_consumer_key));
        return headers;
    }

    @Override
    public String getUrl() {
        return VALIDATION_URL;
    }
}
