/*
 * Posts challenge answers as the XML body from VerifyAnswersRequest to the verifyAnswers path and
 * parses the reply into VerifyChallengeAnswerResponseModel. If that model implements
 * ApiResponseInterface, ApiRequest routes it by status code before the success listener sees it.
 */
package app.request;

import com.android.volley.Response;
import com.selvilor.specialtyrx.api.models.response.VerifyChallengeAnswerResponseModel;
import app.network3.XmlAdapter;
import app.service.request.VerifyAnswersRequest;

public class VerifyChallengeAnswerRequest extends ApiRequest {
    /**
     * Canonical name of the response model, computed once at class load.
     */
    public static final String RESPONSE_CLASS_NAME = VerifyChallengeAnswerResponseModel.class.getCanonicalName();

    public app.service.request.VerifyAnswersRequest params;

    public VerifyChallengeAnswerRequest(XmlAdapter converter, VerifyAnswersRequest challengeAnswerRequest, Response.Listener listener, Response.ErrorListener errorListener) {
        // 1 is Volley's POST constant.
        super(converter, 1, "/SPLAGPv1/userAuthentication/verifyAnswers/v3", VerifyChallengeAnswerResponseModel.class, listener, errorListener);
        this.params = challengeAnswerRequest;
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
