/*
 * Builds the resetPassword XML body by hand: a header with the service and security context, then
 * details with the new password. The password is passed through the inherited encrypt before it is
 * escaped. The constructor enables header, security, params and token, and addParams adds nothing
 * beyond the inherited parameters.
 */
package app.service.request;

import android.text.TextUtils;
import android.util.Log;

import java.io.UnsupportedEncodingException;

public class ResetPasswordXmlRequest extends ServiceRequest {
    public static final String LOG_TAG = "y4.l";

    public String tokenId;
    public String newPassword;

    public ResetPasswordXmlRequest(String tokenId, String newPassword) {
        super("resetPassword");
        this.tokenId = tokenId;
        this.newPassword = newPassword;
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
     * Builds the UTF-8 encoded XML body for the resetPassword service request.
     *
     * @return the encoded body, or null if encoding fails.
     */
    public byte[] getPostBody() {
        byte[] body = null;
        String xmlBody = null;

        try {
            xmlBody = buildXmlBody();
            body = xmlBody.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            Log.e(LOG_TAG, "Exception in getPostBody", e);
        }
        return body;
    }

    private String buildXmlBody() {
        String body;
        String header;
        String serviceContext;
        String securityContext;
        String details;
        String detailContent;

        // Only tokenID and newPassword go through wrapText and are HTML-escaped. The inherited
        // appName, lineOfBusiness, channelName and apiKey are inserted as given.
        String serviceContextElements = wrapElement("appName", appName);
        serviceContextElements += wrapElement("lineOfBusiness", lineOfBusiness);
        serviceContextElements += wrapElement("channelName", channelName);
        serviceContextElements += wrapElement("responseFormat", "XML");
        serviceContextElements += wrapText("tokenID", tokenId);
        serviceContextElements += wrapElement("tokenType", "SPLUNL");
        serviceContext = wrapElement("serviceContext", serviceContextElements);

        String securityContextElements = wrapElement("apiKey", apiKey);
        securityContextElements += wrapElement("securityType", "apiKey");
        securityContext = wrapElement("securityContext", securityContextElements);

        header = wrapElement("header", serviceContext + securityContext);

        // The password is encrypted first and the result is then escaped, so special characters in
        // the encrypted text cannot break the markup.
        String encryptedPassword = encrypt(newPassword);
        detailContent = wrapText("newPassword", encryptedPassword);
        // flowType is always Password in this request.
        detailContent += wrapElement("flowType", "Password");

        details = wrapElement("details", detailContent);
        body = wrapElement("resetPasswordRequest", header + details);
        return body;
    }

    /**
     * Wraps an element with an XML element tag.
     *
     * @param elementName The name of the element to wrap.
     * @param element     The element.
     * @return The wrapped element.
     */
    private String wrapElement(String elementName, String element) {
        return "<" + elementName + ">" + element + "</" + elementName + ">";
    }

    /**
     * A null text skips escaping and reaches wrapElement as null, which string concatenation
     * writes as the literal text null.
     */
    private String wrapText(String elementName, String text) {
        return wrapElement(elementName, text == null ? null : TextUtils.htmlEncode(text));
    }

}
