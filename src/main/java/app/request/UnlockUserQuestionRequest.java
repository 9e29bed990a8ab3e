/*
 * Posts unlock data as an XML body from UnlockUserChallengeQuestionsXmlRequest to the
 * unlockUserChallengeQuestions path and parses the reply into UnlockUserQuestionResponseModel.
 * getUrl returns ApiRequest's URL unchanged, so nothing is appended after the trailing "?".
 */
package app.request;

import com.android.volley.Response;
import com.selvilor.specialtyrx.api.models.response.UnlockUserQuestionResponseModel;
import app.network3.XmlAdapter;
import app.service.request.UnlockUserChallengeQuestionsXmlRequest;

public class UnlockUserQuestionRequest extends ApiRequest {

    public app.service.request.UnlockUserChallengeQuestionsXmlRequest params;

    public UnlockUserQuestionRequest(XmlAdapter converter, UnlockUserChallengeQuestionsXmlRequest params, Response.Listener success, Response.ErrorListener error) {
        super(converter, Method.POST, "/specialty/userAuthentication/unlockUserChallengeQuestions/v1?", UnlockUserQuestionResponseModel.class, success, error);

        this.params = params;

    }


    @Override
    public byte [] getBody()
    {
        return params.getPostBody();
    }



    @Override
    public String getUrl(){
        return super.getUrl();
    }
}
