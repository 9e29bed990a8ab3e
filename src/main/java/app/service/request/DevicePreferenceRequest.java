/*
 * Builds the XML POST body that turns a device preference on or off. buildRequestXml puts action
 * and actionValue elements, plus a serviceParams element holding the delimited key/value string
 * from buildServiceParams, inside a devicePreference root. getPostBody encodes that text as UTF-8.
 */
package app.service.request;

import android.util.Log;

import java.io.UnsupportedEncodingException;

public class DevicePreferenceRequest extends ServiceRequest
{

    public static final String TAG = "y4.b";
    public String action;
    public String actionValue;
    public String deviceId;
    public String deviceToken;
    public String tokenId;

    /**
     * Arguments are the device token, device id and login token; true selects enable with Y, and
     * false selects disable with N. Session start is never set here, so sessionStartTimestamp
     * stays in the base class's common parameters.
     */
    public DevicePreferenceRequest(String s, String s1, String s2, boolean flag)
    {
        super("devicePreference");
        deviceToken = s;
        deviceId = s1;
        tokenId = s2;
        if(flag)
        {
            action = "enable";
            actionValue = "Y";
        } else
        {
            action = "disable";
            actionValue = "N";
        }
        setHashKeyRequired(true);
        setIpAddressRequired(true);
        setTimeStampRequired(false);
    }

    public final String buildRequestXml()
    {
        StringBuffer stringbuffer = new StringBuffer();
        // With the false flag, an empty action or actionValue produces no element at all, while
        // serviceParams is always written.
        stringbuffer.append(toXmlElement("action", action, false));
        stringbuffer.append(toXmlElement("actionValue", actionValue, false));
        stringbuffer.append(wrapTag("serviceParams", buildServiceParams()));
        return toXmlElement("devicePreference", stringbuffer.toString(), false);
    }

    /**
     * Uses appendParam, so the result reads serviceName=^devicePreference~^version=^1.0~^… and a
     * null value is written as the text null.
     */
    public final String buildServiceParams()
    {
        StringBuffer stringbuffer = new StringBuffer();
        appendParam(stringbuffer, "serviceName", "devicePreference");
        appendParam(stringbuffer, "version", "1.0");
        appendParam(stringbuffer, "deviceToken", deviceToken);
        appendParam(stringbuffer, "deviceType", "AND_MOBILE");
        appendParam(stringbuffer, "channelName", "MOBILE");
        appendParam(stringbuffer, "xmlFormat", "True");
        appendParam(stringbuffer, "apiSecret", apiSecret);
        appendParam(stringbuffer, "lineOfBusiness", "SPECIALTY");
        appendParam(stringbuffer, "appName", appName);
        appendParam(stringbuffer, "apiKey", apiKey);
        appendParam(stringbuffer, "deviceID", deviceId);
        appendParam(stringbuffer, "operationName", "updateAuthentication");
        appendParam(stringbuffer, "tokenID", tokenId);
        return stringbuffer.toString();
    }

    /**
     * Unlike toXmlElement, this always writes both tags and turns null into the text null. For
     * example, wrapTag("a","b") gives <a>b</a>, whose 8 characters match the presized capacity of
     * 2×1+5+1.
     */
    public final String wrapTag(String s, String s1)
    {
        return (new StringBuilder((String.valueOf(s).length() << 1) + 5 + String.valueOf(s1).length())).append("<").append(s).append(">").append(s1).append("</").append(s).append(">").toString();
    }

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
