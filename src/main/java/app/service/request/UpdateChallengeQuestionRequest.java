package app.service.request;

import android.text.TextUtils;
import android.util.Log;

import java.io.UnsupportedEncodingException;

/**
 * Replaces one challenge question and its answer. The answer text is encrypted before it is placed
 * in the body.
 */
public class UpdateChallengeQuestionRequest extends ServiceRequest {
    public static final String LOG_TAG = "y4.q";

    public String tokenId;
    public String oldQuestionId;
    public String questionId;
    public String answerText;

    public UpdateChallengeQuestionRequest(String oldQuestionId, String questionId, String answerText, String tokenId) {
        super("updateChallengeQuestion");
        this.tokenId = tokenId;
        this.oldQuestionId = oldQuestionId;
        this.questionId = questionId;
        this.answerText = answerText;
        setUseHeader(true);
        setUseSecurity(true);
        setUseParams(true);
        setUseToken(true);
    }

    @Override
    public void addParams() {
        super.addParams();
    }

    /**
     * Builds the UTF-8 encoded XML body for the updateChallengeQuestion service request.
     *
     * @return the encoded body, or null if encoding fails.
     */
    public byte[] getPostBody() {

        byte[] op = null;

        try {
            String xml = buildXmlBody();
            op = xml == null ? null : xml.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            Log.e(LOG_TAG, "Caught exception in getPostBody!", e);
        }

        return op;
    }

    /**
     * Constructs the body, in xml, for this request.
     *
     * @return The body of this request.
     */
    private String buildXmlBody() {
        String body, header, serviceContext, securityContext, details;

        String serviceContextElements = wrapElement("appName", appName);
        serviceContextElements += wrapElement("lineOfBusiness", lineOfBusiness);
        serviceContextElements += wrapElement("channelName", channelName);
        serviceContextElements += wrapText("tokenID", tokenId);
        serviceContextElements += wrapElement("tokenType", "Login");
        serviceContext = wrapElement("serviceContext", serviceContextElements);

        String securityContextElements = wrapElement("apiKey", apiKey);
        securityContext = wrapElement("securityContext", securityContextElements);

        header = wrapElement("header", serviceContext + securityContext);

        // The answer block is filled only when both question ids are present and the answer is
        // non-empty. Otherwise challengeAnswer goes out empty.
        String answer = "";

        // A null answerText throws here, outside the try, because isEmpty is called before any
        // guard.
        if (questionId != null && !answerText.isEmpty() && oldQuestionId != null) {
            // If encryption fails the error is logged and no request body is produced.
            try {
                answer = wrapText("oldQuestionId", oldQuestionId) +
                        wrapText("questionId", questionId) +
                        wrapText("answerText", encrypt(answerText));
                answer = wrapElement("answer", answer);
            } catch (Exception e) {
                Log.e(LOG_TAG, "Caught exception in getAnswerXML!", e);
                return null;
            }
        }

        details = wrapElement("details", wrapElement("challengeAnswer", answer));

        body = wrapElement("updateChallengeAnswerRequest", header + details);
        return body;

    }

    /**
     * Wraps an element withing an xml tag.
     *
     * @param elementName The name of the element to wrap.
     * @param element     The element to be wrapped.
     * @return An xml tagged elementtt.
     */
    private String wrapElement(String elementName, String element) {
        return "<" + elementName + ">" + element + "</" + elementName + ">";
    }

    /**
     * Null is passed through, giving "<tag>null</tag>".
     */
    private String wrapText(String elementName, String text) {
        return wrapElement(elementName, text == null ? null : TextUtils.htmlEncode(text));
    }

}
