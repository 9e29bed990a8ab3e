/*
 * Builds the verifyAnswers XML body from a map of question id to answer text. The body has a
 * header with service and security context, then a challengeAnswer with one answer element per map
 * entry, each answer encrypted and escaped, followed by a fixed Password flowType. The constructor
 * enables security, params, token and header, and addParams adds nothing beyond the inherited
 * parameters.
 */
package app.service.request;

import android.text.TextUtils;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class VerifyAnswersRequest extends ServiceRequest {
    public static final String LOG_TAG = "y4.t";

    /**
     * A raw Map; keys are read as String question ids and values are cast to String answers when
     * the body is built.
     */
    public Map answers;
    public String tokenId;

    public VerifyAnswersRequest(Map answers, String tokenId) {
        super("verifyAnswers");
        this.answers = answers;
        this.tokenId = tokenId;
        setUseSecurity(true);
        setUseParams(true);
        setUseToken(true);
        setUseHeader(true);
    }

    @Override
    public void addParams() {
        super.addParams();
    }

    /**
     * Builds the UTF-8 encoded XML body for the verifyAnswers service request.
     *
     * @return the encoded body, or null if encoding fails.
     */
    public byte[] getPostBody() {

        byte[] op = null;

        try {
            String xml = buildXmlBody();
            op = xml.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            Log.e(LOG_TAG, "Caught Exception in  getPostBody!", e);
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
        serviceContextElements += wrapElement("responseFormat", "XML");
        // Only tokenID is escaped via wrapText; the other header values are inserted as given.
        serviceContextElements += wrapText("tokenID", tokenId);
        serviceContextElements += wrapElement("tokenType", "SPLUNL ");
        serviceContext = wrapElement("serviceContext", serviceContextElements);

        String securityContextElements = wrapElement("apiKey", apiKey);
        securityContextElements += wrapElement("securityType", "apiKey");
        securityContext = wrapElement("securityContext", securityContextElements);

        header = wrapElement("header", serviceContext + securityContext);

        String answerElements = "";
        // A null or empty map still produces a body, with an empty challengeAnswer element.
        if (answers != null && !answers.isEmpty()) {
            Set<String> questionIDSet = answers.keySet();
            Iterator<String> iterator = questionIDSet.iterator();

            for (; iterator.hasNext(); ) {
                // Entries are visited in the map's own iteration order, so the answers appear in
                // that order. The String cast of the key happens here, outside the try, so a
                // non-String key ends the whole build with a ClassCastException.
                String questionId = iterator.next();

                // A failure for one entry, such as a non-String value or an exception from
                // encrypt, is logged and that answer is left out. The other entries are still
                // added.
                try {
                    String answerText = (String) answers.get(questionId);
                    String answerElementBody = wrapText("questionId", questionId) +
                            wrapText("answerText", encrypt(answerText));
                    String answerElement = wrapElement("answer", answerElementBody);
                    answerElements += answerElement;
                } catch (Exception e) {
                    Log.e(LOG_TAG, "Caught Exception in  getAnswerXML!", e);
                }
            }
        }

        // flowType follows challengeAnswer inside details and is always Password.
        String details_content = wrapElement("challengeAnswer", answerElements) + wrapElement("flowType", "Password");

        details = wrapElement("details", details_content);
        body = wrapElement("verifyAnswersRequest", header + details);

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
     * A null text is not escaped and appears as the literal text null.
     */
    private String wrapText(String elementName, String text) {
        return wrapElement(elementName, text == null ? null : TextUtils.htmlEncode(text));
    }

}
