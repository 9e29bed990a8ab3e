/*
 * Posts an updated challenge answer, as an XML body from UpdateChallengeQuestionRequest, to the
 * updateChallengeAnswer path. The result is parsed into UpdateSecurityQuestionResponseModel, with
 * headers and status handling inherited from ApiRequest.
 */
package app.request;

import com.android.volley.Response;
import com.selvilor.specialtyrx.api.models.response.UpdateSecurityQuestionResponseModel;
import app.network3.XmlAdapter;
import app.service.request.UpdateChallengeQuestionRequest;

import java.util.HashMap;

public class UpdateSecurityQuestionRequest extends ApiRequest {
    public HashMap headers = new HashMap();
    public UpdateChallengeQuestionRequest params;

    public UpdateSecurityQuestionRequest(XmlAdapter converter, UpdateChallengeQuestionRequest updateSecurityQuestionRequestBody, Response.Listener listener, Response.ErrorListener errorListener) {
        // 1 is Volley's POST constant; ApiRequest.getUrl adds the host to this relative path.
        super(converter, 1, "/specialty/digitalPatientAccount/updateChallengeAnswer/V1", UpdateSecurityQuestionResponseModel.class, listener, errorListener);
        this.params = updateSecurityQuestionRequestBody;
    }

    public byte[] getBody() {
        return this.params.getPostBody();
    }

    public String getBodyContentType() {
        return ("application/xml;charset=utf-8");
    }

    public String getUrl() {
        return super.getUrl();
    }
}
