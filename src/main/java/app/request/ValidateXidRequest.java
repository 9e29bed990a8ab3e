/*
 * Posts the XML body from XidValidationRequest to the deep-linking validateLink path and parses
 * the reply into ValidateXidResponse. If that model implements ApiResponseInterface, ApiRequest
 * sends codes other than 0, 2004 and 3301 to the error listener.
 */
package app.request;

import com.android.volley.Response;
import com.selvilor.specialtyrx.api.models.response.ValidateXidResponse;
import app.network3.XmlAdapter;
import app.service.request.XidValidationRequest;

import java.util.HashMap;

public class ValidateXidRequest extends ApiRequest {
    public HashMap headers = new HashMap();
    public XidValidationRequest params;

    public ValidateXidRequest(XmlAdapter converter, XidValidationRequest xidValidationRequest, Response.Listener listener, Response.ErrorListener errorListener) {
        // 1 is Volley's POST constant.
        super(converter, 1, "/specialty/deepLinking/validateLink/3.0", ValidateXidResponse.class, listener, errorListener);
        this.params = xidValidationRequest;
    }

    public byte[] getBody() {
        return this.params.getPostBody();
    }

    public String getBodyContentType() {
        return "application/xml;charset=utf-8";
    }

    public String getUrl() {
        return super.getUrl();
    }

}
