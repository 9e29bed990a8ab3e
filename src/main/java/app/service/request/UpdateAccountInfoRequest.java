/*
 * Sends a new email address for the Login-token account, both as request parameters and in a
 * DOM-built XML body. The constructor stores the address already passed through the inherited
 * encrypt, so addParams and the body share the encrypted form. buildXmlDocument first creates
 * every element, then links them under updateEmailRequest with header and details. It serializes
 * the tree with an identity Transformer, and getPostBody encodes that text as UTF-8.
 */
package app.service.request;

import android.util.Log;

import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class UpdateAccountInfoRequest extends ServiceRequest {
    public static final String LOG_TAG = "y4.p";

    public String emailAddress;
    public String tokenId;

    /**
     * Constructor. Takes in the parameters needed for the request.
     *
     * @param tokenId
     * @param emailAddress
     */
    public UpdateAccountInfoRequest(String tokenId, String emailAddress) {
        super("updateAccountInfo");
        this.tokenId = tokenId;
        // Reassigning emailAddress later would bypass this encryption, because neither addParams
        // nor the body encrypts it again.
        this.emailAddress = encrypt(emailAddress);
        setUseHeader(true);
        setUseSecurity(true);
        setUseParams(true);
        setUseToken(true);
    }

    /**
     * Constructs an xml document according to the specifications of the updateAccountInfo service.
     *
     * @return the document as a String, null or empty on failure.
     */
    private String buildXmlDocument() {
        String xmlBody = null;
        DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
        Document xmlDoc = null;
        DocumentBuilder docBuilder;

        try {
            docBuilder = docFactory.newDocumentBuilder();

            xmlDoc = docBuilder.newDocument();

            Element emailRootElement = xmlDoc.createElement("updateEmailRequest");

            Element header = xmlDoc.createElement("header");

            Element serviceContext = xmlDoc.createElement("serviceContext");
            // The local elements appName, channelName and tokenId shadow the fields of the same
            // names, so the field values must be read through this.
            Element appName = xmlDoc.createElement("appName");
            appName.appendChild(xmlDoc.createTextNode(this.appName));

            Element lob = xmlDoc.createElement("lineOfBusiness");
            lob.appendChild(xmlDoc.createTextNode(lineOfBusiness));

            Element channelName = xmlDoc.createElement("channelName");
            channelName.appendChild(xmlDoc.createTextNode(this.channelName));

            Element tokenId = xmlDoc.createElement("tokenID");
            tokenId.appendChild(xmlDoc.createTextNode(this.tokenId));

            Element tokenType = xmlDoc.createElement("tokenType");
            // tokenType is the fixed text Login, matching the tokenType parameter in addParams.
            tokenType.appendChild(xmlDoc.createTextNode("Login"));

            // Unlike the hand-built requests, securityContext here holds only apiKey and no
            // securityType.
            Element securityContext = xmlDoc.createElement("securityContext");
            Element apiKey = xmlDoc.createElement("apiKey");
            apiKey.appendChild(xmlDoc.createTextNode(this.apiKey));

            Element details = xmlDoc.createElement("details");
            Element emailParam = xmlDoc.createElement("emailAddress");
            emailParam.appendChild(xmlDoc.createTextNode(emailAddress));

            // The append order sets the document order. header comes before details, and
            // serviceContext holds appName, lineOfBusiness, channelName, tokenID and tokenType.
            xmlDoc.appendChild(emailRootElement);
            emailRootElement.appendChild(header);
            emailRootElement.appendChild(details);
            header.appendChild(serviceContext);
            header.appendChild(securityContext);
            serviceContext.appendChild(appName);
            serviceContext.appendChild(lob);
            serviceContext.appendChild(channelName);
            serviceContext.appendChild(tokenId);
            serviceContext.appendChild(tokenType);
            securityContext.appendChild(apiKey);
            details.appendChild(emailParam);

            // The serializer escapes text nodes, so characters such as & or < in the values come
            // out as entities without manual escaping.
            DOMSource domSource = new DOMSource(xmlDoc);
            Writer writer = new StringWriter();
            StreamResult strResult = new StreamResult(writer);
            TransformerFactory tf = TransformerFactory.newInstance();
            Transformer transformer = tf.newTransformer();
            transformer.transform(domSource, strResult);

            xmlBody = writer.toString();

        } catch (ParserConfigurationException e) {
            Log.e(LOG_TAG, "Caught exception in getXMLBody!", e);
        } catch (TransformerException e) {
            Log.e(LOG_TAG, "Caught exception in getXMLBody!", e);
            xmlBody = new String("");
        }

        return xmlBody;
    }

    @Override
    public void addParams() {
        // The inherited parameters go in first, then the token and account fields, including the
        // encrypted emailAddress.
        super.addParams();
        params.put("tokenID", tokenId);
        params.put("tokenType", "Login");
        params.put("privateGUID", "BLNK");
        params.put("updateAccountInfoType", "Login");
        params.put("emailAddress", emailAddress);
    }

    /**
     * Encodes the serialized document as UTF-8. An encoding failure is logged and yields null.
     */
    public byte[] getPostBody() {
        byte[] op = null;

        try {
            op = buildXmlDocument().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            Log.e(LOG_TAG, "Caught exception in getPostBody!", e);
            op = null;
        }

        return op;
    }
}
