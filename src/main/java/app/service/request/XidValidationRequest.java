package app.service.request;

import android.text.TextUtils;
import android.util.Log;

import java.io.UnsupportedEncodingException;

/**
 * Validates an xid in "lite" mode. Log messages are tagged with this class's canonical
 * name.
 */
public class XidValidationRequest extends ServiceRequest {
    public static final String requestClassName = XidValidationRequest.class.getCanonicalName();

    public String xid;

    /**
     * Constructor.  Takes in and sets the parameters required by the service request.
     *
     * @param xid
     */
    public XidValidationRequest(String xid) {
        super("xidvalidation");
        this.xid = xid;
    }

    /**
     * Builds the UTF-8 encoded XML body for the Xid Validation service request.
     *
     * @return the encoded body, or null if encoding fails.
     */
    public byte[] getPostBody() {

        byte[] op = null;

        try {
            op = buildXmlBody().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            Log.e(requestClassName, "Caught Exception in getPostBody!", e);
        }

        return op;
    }

    /**
     * Builds an XML body of the Xid Validation Service request.
     *
     * @return a String of XML formatted for the Xid Validation service.
     */
    private String buildXmlBody() {
        String body, header, serviceContext, securityContext, details;

        String serviceContextElements = wrapElement("appName", appName);
        serviceContextElements += wrapElement("lineOfBusiness", lineOfBusiness);
        serviceContextElements += wrapElement("serviceCors", "True");
        serviceContextElements += wrapElement("channelName", channelName);
        serviceContext = wrapElement("serviceContext", serviceContextElements);

        String securityContextElements = wrapElement("apiKey", apiKey);
        securityContext = wrapElement("securityContext", securityContextElements);

        header = wrapElement("header", serviceContext + securityContext);

        details = wrapElement("details", wrapText("xid", xid) + wrapElement("mode", "lite"));

        body = wrapElement("validateLinkRequest", header + details);

        return body;
    }

    private String wrapElement(String elementName, String element) {
        return "<" + elementName + ">" + element + "</" + elementName + ">";
    }

    private String wrapText(String elementName, String text) {
        return wrapElement(elementName, text == null ? null : TextUtils.htmlEncode(text));
    }
}
