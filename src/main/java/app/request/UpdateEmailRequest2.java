/*
 * Posts an email update with the XML body from UpdateAccountInfoRequest to the updateEmail path
 * and parses the reply into UpdateEmailAddressResponseModel. Headers, the host prefix and the
 * status-code-to-error mapping all come from ApiRequest.
 */
package app.request;

import com.android.volley.Response;
import com.selvilor.specialtyrx.api.models.response.UpdateEmailAddressResponseModel;
import app.network3.XmlAdapter;
import app.service.request.UpdateAccountInfoRequest;

import java.util.HashMap;

public class UpdateEmailRequest2 extends ApiRequest {
    public HashMap headers = new HashMap();
    public UpdateAccountInfoRequest params;

    @SuppressWarnings("unchecked")
    public UpdateEmailRequest2(XmlAdapter converter, UpdateAccountInfoRequest updateAccountInfoRequest, Response.Listener listener, Response.ErrorListener errorListener) {
        // 1 is Volley's POST constant.
        super(converter, 1, "/specialty/digitalPatientAccount/updateEmail/V1", UpdateEmailAddressResponseModel.class, listener, errorListener);
        this.params = updateAccountInfoRequest;
    }

    public byte[] getBody() {
        return this.params.getPostBody();
    }

    public String getUrl() {
        return super.getUrl();
    }
}
