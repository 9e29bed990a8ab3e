/*
 * Builds the unlockUserChallengeQuestions XML body by hand: a header with service and security
 * context, then details with first name, last name, email address and date of birth. Only security
 * and params are enabled; no token or header flag is set.
 */
package app.service.request;

import android.text.TextUtils;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class UnlockUserChallengeQuestionsXmlRequest extends ServiceRequest {
    public static final String LOG_TAG = "y4.o";

    public String firstName;
    public String lastName;
    public String emailAddress;
    /**
     * Holds a Date, unlike the String in the JSON variant. It must be set before the body is
     * built, because it is formatted directly.
     */
    public Date dateOfBirth;

    public UnlockUserChallengeQuestionsXmlRequest(String firstName, String lastName, String emailAddress, Date dateOfBirth) {
        super("unlockUserChallengeQuestions");
        this.firstName = firstName;
        this.lastName = lastName;
        this.emailAddress = emailAddress;
        this.dateOfBirth = dateOfBirth;
        setUseSecurity(true);
        setUseParams(true);
    }

    @Override
    public void addParams() {
        super.addParams();
    }

    /**
     * Builds the UTF-8 encoded XML body for the unlockUserChallengeQuestions service request.
     *
     * @return the encoded body, or an empty array if encoding fails.
     */
    public byte[] getPostBody() {

        byte[] op;

        try {
            op = buildXmlBody().getBytes("UTF-8");

        } catch (UnsupportedEncodingException e) {
            Log.e(LOG_TAG, "Caught error in getPostBody!", e);
            op = "".getBytes();
        }

        return op;
    }

    private String buildXmlBody() {

        String body, header, serviceContext, securityContext, details, dob;
        // This serviceContext carries no token elements, and the inherited values are inserted
        // without escaping.
        String serviceContextElements = wrapElement("appName", appName);
        serviceContextElements += wrapElement("lineOfBusiness", lineOfBusiness);
        serviceContextElements += wrapElement("channelName", channelName);
        serviceContextElements += wrapElement("responseFormat", "XML");
        serviceContext = wrapElement("serviceContext", serviceContextElements);

        String securityContextElements = wrapElement("apiKey", apiKey);
        securityContextElements += wrapElement("securityType", "apiKey");
        securityContext = wrapElement("securityContext", securityContextElements);

        header = wrapElement("header", serviceContext + securityContext);

        // The date is written as a four-digit year and two-digit month and day joined by dashes,
        // in the US locale. That text needs no escaping, so it goes through wrapElement.
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        String dobStr = dateFormat.format(dateOfBirth);
        dob = wrapElement("dateOfBirth", dobStr);

        // The three text fields are HTML-escaped by wrapText and placed in this order before
        // dateOfBirth.
        String unlockUserChallengeQuestions = wrapText("firstName", this.firstName) +
                wrapText("lastName", this.lastName) +
                wrapText("emailAddress", this.emailAddress) + dob;

        details = wrapElement("details", unlockUserChallengeQuestions);

        body = wrapElement("unlockUserChallengeQuestionsRequest", header + details);

        return body;

    }

    private String wrapElement(String elementName, String element) {
        return "<" + elementName + ">" + element + "</" + elementName + ">";
    }

    /**
     * A null text is not escaped, and wrapElement's concatenation writes it as the literal text
     * null.
     */
    private String wrapText(String elementName, String text) {
        return wrapElement(elementName, text == null ? null : TextUtils.htmlEncode(text));
    }

}
