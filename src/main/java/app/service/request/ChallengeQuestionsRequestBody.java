/*
 * Produces the POST body for a challenge-questions request as an XML document built with the DOM
 * API. buildRequestXml creates every node first, then assembles them under a root: a header
 * holding service and security contexts, followed by an empty details element. The tree is then
 * serialized with a default Transformer, and getPostBody encodes that string as UTF-8 bytes. The
 * flags set in the constructor affect only the base class's parameter map, not this XML.
 */
package app.service.request;

import android.util.Log;

import java.io.StringWriter;
import java.io.UnsupportedEncodingException;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ChallengeQuestionsRequestBody extends ServiceRequest
{

    public static final String TAG = "y4.d";

    /**
     * All four common-parameter flags are set, so buildParamMap leaves hashKey, ipAddress,
     * timeStamp and sessionStartTimestamp out.
     */
    public ChallengeQuestionsRequestBody()
    {
        super("getChallengeQuestionsRequest");
        setHashKeyRequired(true);
        setIpAddressRequired(true);
        setSessionStartRequired(true);
        setTimeStampRequired(true);
    }

    public final String buildRequestXml()
    {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        String result;
        try
        {
            Document document = factory.newDocumentBuilder().newDocument();
            // Creating a node doesn't place it; the appendChild calls below build the tree. Their
            // order under serviceContext fixes the element order: appName, lineOfBusiness,
            // channelName, responseFormat.
            Node root = document.createElement("getChallengeQuestionsRequest");
            Node header = document.createElement("header");
            Node serviceContext = document.createElement("serviceContext");
            Node appNameNode = document.createElement("appName");
            appNameNode.appendChild(document.createTextNode(appName));
            Node lineOfBusinessNode = document.createElement("lineOfBusiness");
            lineOfBusinessNode.appendChild(document.createTextNode(lineOfBusiness));
            Node channelNameNode = document.createElement("channelName");
            channelNameNode.appendChild(document.createTextNode(channelName));
            Node responseFormatNode = document.createElement("responseFormat");
            responseFormatNode.appendChild(document.createTextNode("XML"));
            Node securityContext = document.createElement("securityContext");
            Node apiKeyNode = document.createElement("apiKey");
            apiKeyNode.appendChild(document.createTextNode(apiKey));
            Node securityType = document.createElement("securityType");
            securityType.appendChild(document.createTextNode("apiKey"));
            // details is attached after header, so it is the root's second child, and nothing is
            // ever added to it.
            Element details = document.createElement("details");
            document.appendChild(root);
            root.appendChild(header);
            header.appendChild(serviceContext);
            header.appendChild(securityContext);
            serviceContext.appendChild(appNameNode);
            serviceContext.appendChild(lineOfBusinessNode);
            serviceContext.appendChild(channelNameNode);
            serviceContext.appendChild(responseFormatNode);
            securityContext.appendChild(apiKeyNode);
            securityContext.appendChild(securityType);
            root.appendChild(details);
            DOMSource source = new DOMSource(document);
            StringWriter writer = new StringWriter();
            StreamResult streamResult = new StreamResult(writer);
            // Transforming into a StreamResult backed by a StringWriter turns the DOM into its
            // text form.
            TransformerFactory.newInstance().newTransformer().transform(source, streamResult);
            result = writer.toString();
        }
        catch(ParserConfigurationException exception)
        {
            Log.e(TAG, "Exception in parsing", exception);
            result = null;
        }
        catch(TransformerException exception)
        {
            Log.e(TAG, "Exception in parsing", exception);
            result = new String("");
        }
        return result;
    }

    /**
     * Encodes the XML as UTF-8; if that encoding were unsupported, the exception is logged and
     * null is returned.
     */
    public byte[] getPostBody()
    {
        byte bytes[];
        try
        {
            bytes = buildRequestXml().getBytes("UTF-8");
        }
        catch(UnsupportedEncodingException unsupportedencodingexception)
        {
            Log.e(TAG, "Exception in getPostBody", unsupportedencodingexception);
            bytes = null;
        }
        return bytes;
    }
}
