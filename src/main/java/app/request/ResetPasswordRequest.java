/*
 * Posts a password reset to the resetPassword path with a body from ResetPasswordXmlRequest and
 * parses the reply into ResetPasswordResponseModel. Its headers replace ApiRequest's, so no Accept
 * header is sent. The consumer key from resources is added under the apigee_header_name name.
 */
package app.request;

import com.akamai.botman.CYFMonitor;
import com.android.volley.Response;
import com.selvilor.specialtyrx.R;
import com.selvilor.specialtyrx.SpecialtyRxApp;
import com.selvilor.specialtyrx.api.models.response.ResetPasswordResponseModel;
import app.network3.XmlAdapter;
import app.service.request.ResetPasswordXmlRequest;
import app.support.UserAgent;

import java.util.HashMap;
import java.util.Map;

public class ResetPasswordRequest extends ApiRequest {

    public final String contentTypeKey = "Content-Type";
    public final String contentTypeValue = "application/json";
    public ResetPasswordXmlRequest params;
    /**
     * Computed once at class load from ResetPasswordResponseModel.
     */
    public static final String RESPONSE_CLASS_NAME = ResetPasswordResponseModel.class.getCanonicalName();

    public ResetPasswordRequest(XmlAdapter converter, ResetPasswordXmlRequest resetPasswordJsonRequest, Response.Listener listener, Response.ErrorListener errorListener) {
        // 1 is Volley's POST constant, and ApiRequest.getUrl prefixes this path with
        // host_api_base_url.
        super(converter, 1, "/SPLAGPv1/userAuthentication/resetPassword/v1", ResetPasswordResponseModel.class, listener, errorListener);
        this.params = resetPasswordJsonRequest;
    }

    public byte[] getBody() {
        return this.params.getPostBody();
    }

    /**
     * Built fresh on each call, so CYFMonitor.b() is called again every time headers are
     * requested.
     */
    public Map getHeaders() {
        Map hashMap = new HashMap();
        hashMap.put(this.contentTypeKey, this.contentTypeValue);
        hashMap.put(SpecialtyRxApp.getInstance().getString(R.string.bmp_header_key), CYFMonitor.b());
        hashMap.put("User-Agent", UserAgent.getUserAgent());
        hashMap.put(SpecialtyRxApp.getInstance().getString(R.string.apigee_header_name), SpecialtyRxApp.getInstance().getString(R.string.apigee_consumer_key));
        return hashMap;
    }

    public String getUrl() {
        return super.getUrl();
    }
}
