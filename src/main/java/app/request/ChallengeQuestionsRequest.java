/*
 * Posts the body from ChallengeQuestionsRequestBody to the getChallengeQuestions path and parses
 * the XML reply into ChallengeQuestions. Headers, the host prefix and status-code handling come
 * from ApiRequest.
 */
package app.request;

import com.android.volley.Response;
import com.selvilor.specialtyrx.api.models.response.ChallengeQuestions;
import app.network3.XmlAdapter;
import app.service.request.ChallengeQuestionsRequestBody;

import java.util.HashMap;

public class ChallengeQuestionsRequest extends ApiRequest {
    public HashMap headers = new HashMap();
    public ChallengeQuestionsRequestBody params;

    public ChallengeQuestionsRequest(XmlAdapter converter, ChallengeQuestionsRequestBody challengeQuestionsRequestBody, Response.Listener listener, Response.ErrorListener errorListener) {
        // 1 is Volley's POST constant.
        super(converter, 1, "/SPLAGPv1/digitalPatientAccount/getChallengeQuestions/v1", ChallengeQuestions.class, listener, errorListener);
        this.params = challengeQuestionsRequestBody;
    }

    public byte[] getBody() {
        return this.params.getPostBody();
    }

    public String getUrl() {
        return super.getUrl();
    }
}
