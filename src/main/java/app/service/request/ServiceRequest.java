/*
 * Base for service requests: holds the common request fields and turns them, plus each subclass's
 * own fields, into a cached query string or into pieces of XML. The constructor loads the API key,
 * secret and version from app resources, signs the key through HmacSigner for a timestamp and hash
 * key, and stamps the session start. A subclass sets its *Required flags and fields in its
 * constructor and overrides buildParamMap, adding entries after calling super. The first
 * toQueryString, getQueryString or prepare call fixes the result in cachedQuery.
 */
package app.service.request;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.selvilor.specialtyrx.R;
import com.selvilor.specialtyrx.SpecialtyRxApp;

import app.auth.HmacSigner;
import app.crypto2.CryptoHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TimeZone;
import java.util.Locale;

public abstract class ServiceRequest
{

    public static final String TAG = "y4.a";
    public String apiKey;
    public boolean apiKeyRequired;
    public String apiSecret;
    public String appName;
    public int apiVersion;
    /**
     * Stays null until toQueryString first runs; after that it is returned as is, so later changes
     * to fields or flags don't reach the query string.
     */
    public String cachedQuery;
    public String channelName;
    public boolean hashKeyRequired;
    public String hashKey;
    public boolean ipAddressRequired;
    public String ipAddress;
    public String lineOfBusiness;
    public Map params;
    public String responseFormat;
    public String serviceName;
    public boolean sessionStartRequired;
    public String sessionStartTimestamp;
    public boolean timeStampRequired;
    public String timeStamp;
    public String version;

    public ServiceRequest(String type)
    {
        hashKeyRequired = false;
        ipAddressRequired = false;
        timeStampRequired = false;
        sessionStartRequired = false;
        apiKeyRequired = false;
        cachedQuery = null;
        version = "1.0";
        serviceName = type;
        appName = "SPL_APP";
        channelName = "Web_MobAnd";
        lineOfBusiness = "Specialty";
        apiKey = SpecialtyRxApp.getInstance().getResources().getString(R.string.api_key);
        apiSecret = SpecialtyRxApp.getInstance().getResources().getString(R.string.api_secret);
        ipAddress = "10.121.136.154";
        apiVersion = SpecialtyRxApp.getInstance().getResources().getInteger(R.integer.version);
        responseFormat = "XML";
        try
        {
            HmacSigner.SignedToken token = HmacSigner.sign(apiKey, apiSecret);
            // Only loginAuthentication under API version 2 keeps the signed values raw; every
            // other case URL-encodes them as UTF-8. If anything here throws, including a null
            // service name when the version is 2, the exception is logged and timeStamp and
            // hashKey stay null.
            if(apiVersion == 2 && serviceName.equalsIgnoreCase("loginAuthentication"))
            {
                timeStamp = token.timestamp;
                hashKey = token.signature;
            } else
            {
                timeStamp = URLEncoder.encode(token.timestamp, "UTF-8");
                hashKey = URLEncoder.encode(token.signature, "UTF-8");
            }
        }
        catch(Exception exception)
        {
            Log.e(TAG, "Exception in constructor", exception);
        }
        // The session start is the current UTC time in this US-locale pattern, URL-encoded only
        // for API version 1 and kept raw otherwise.
        DateFormat format = new SimpleDateFormat("dd-MMM-yyyy h:mm.ss a", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        if(apiVersion == 1)
        {
            try
            {
                sessionStartTimestamp = URLEncoder.encode(format.format(new Date()), "UTF-8");
            }
            catch(UnsupportedEncodingException exception)
            {
                Log.e(TAG, "Exception in constructor", exception);
            }
        } else
        {
            sessionStartTimestamp = format.format(new Date());
        }
    }

    /**
     * Writes key=^value, prefixed by ~^ unless the buffer is empty, and returns the whole buffer.
     * For example, ("a","1") then ("b","2") on an empty buffer gives a=^1~^b=^2.
     */
    public String appendParam(StringBuffer stringbuffer, String s, String s1)
    {
        String s2;
        if(stringbuffer.length() == 0)
            s2 = "true";
        else
            s2 = "false";
        if(s2.equals("true"))
        {
            stringbuffer.append(s);
            stringbuffer.append("=^");
            stringbuffer.append(s1);
        } else
        if(s2.equals("false"))
        {
            stringbuffer.append("~^");
            stringbuffer.append(s);
            stringbuffer.append("=^");
            stringbuffer.append(s1);
        }
        return stringbuffer.toString();
    }

    /**
     * If encoding throws, the input comes back unchanged, so a null input returns null.
     */
    public String encodeBase64(String s)
    {
        String s1;
        try
        {
            s1 = Base64.encodeToString(s.getBytes("UTF-8"), 2);
        }
        catch(Exception exception)
        {
            Log.e(TAG, "Exception in getBase64EncoderString", exception);
            return s;
        }
        return s1;
    }

    // A flag named *Required leaves the matching common parameter out when set.
    public void appendCommonParams(StringBuffer stringbuffer)
    {
        // version comes first, so on an empty buffer it carries no ~^ prefix and every later entry
        // does.
        appendParam(stringbuffer, "version", version);
        appendParam(stringbuffer, "serviceName", serviceName);
        appendParam(stringbuffer, "appName", appName);
        appendParam(stringbuffer, "lineOfBusiness", lineOfBusiness);
        appendParam(stringbuffer, "channelName", channelName);
        if(!getHashKeyRequired())
            appendParam(stringbuffer, "hashKey", hashKey);
        if(!getIpAddressRequired())
            appendParam(stringbuffer, "ipAddress", ipAddress);
        if(!getTimeStampRequired())
            appendParam(stringbuffer, "timeStamp", timeStamp);
        if(!getSessionStartRequired())
            appendParam(stringbuffer, "sessionStartTimestamp", sessionStartTimestamp);
        if(!getApiKeyRequired())
            appendParam(stringbuffer, "apiKey", apiKey);
    }

    public void buildParamMap()
    {
        // A new map replaces the old one on each call, so subclass entries must be put after
        // super.buildParamMap(), and a later put on the same key replaces its value.
        params = new HashMap();
        params.put("version", version);
        params.put("serviceName", serviceName);
        params.put("appName", appName);
        params.put("lineOfBusiness", lineOfBusiness);
        params.put("channelName", channelName);
        if(!getHashKeyRequired())
            params.put("hashKey", hashKey);
        if(!getIpAddressRequired())
            params.put("ipAddress", ipAddress);
        if(!getTimeStampRequired())
            params.put("timeStamp", timeStamp);
        if(!getSessionStartRequired())
            params.put("sessionStartTimestamp", sessionStartTimestamp);
        if(!getApiKeyRequired())
            params.put("apiKey", apiKey);
    }

    public boolean getApiKeyRequired()
    {
        return apiKeyRequired;
    }

    public boolean getHashKeyRequired()
    {
        return hashKeyRequired;
    }

    public boolean getIpAddressRequired()
    {
        return ipAddressRequired;
    }

    public boolean getSessionStartRequired()
    {
        return sessionStartRequired;
    }

    public boolean getTimeStampRequired()
    {
        return timeStampRequired;
    }

    /**
     * Always URL-encodes, even where the constructor kept the values raw, and keeps the old values
     * if signing fails. It doesn't clear cachedQuery, so a query string already built still
     * carries the earlier hash key.
     */
    public void refreshHashKey()
    {
        try
        {
            HmacSigner.SignedToken signedtoken = HmacSigner.sign(apiKey, apiSecret);
            timeStamp = URLEncoder.encode(signedtoken.timestamp, "UTF-8");
            hashKey = URLEncoder.encode(signedtoken.signature, "UTF-8");
        }
        catch(Exception exception)
        {
            Log.e(TAG, "Exception in encodeHashKeyTimeStamp", exception);
        }
    }

    public void setHashKeyRequired(boolean flag)
    {
        hashKeyRequired = flag;
    }

    public void setIpAddressRequired(boolean flag)
    {
        ipAddressRequired = flag;
    }

    public void setSessionStartRequired(boolean flag)
    {
        sessionStartRequired = flag;
    }

    public void setTimeStampRequired(boolean flag)
    {
        timeStampRequired = flag;
    }

    /**
     * HashMap gives no fixed key order, so the pairs may not follow insertion order. Values are
     * joined without further encoding, and a null value comes out as the text null, e.g.
     * version=1.0&serviceName=getFavoriteStores&….
     */
    public String toQueryString()
    {
        if(cachedQuery == null)
        {
            addParams();
            ArrayList arraylist = new ArrayList();
            Iterator iterator = params.keySet().iterator();
            do
            {
                if(!iterator.hasNext())
                    break;
                String s = (String)iterator.next();
                arraylist.add((new StringBuilder(String.valueOf(s).length() + 1 + String.valueOf(params.get(s)).length())).append(s).append("=").append((String)params.get(s)).toString());
            } while(true);
            cachedQuery = TextUtils.join("&", arraylist);
        }
        return cachedQuery;
    }

    /**
     * toXmlElement("action","Y",false) gives <action>Y</action>. With a null or empty value, a
     * true flag gives <action /> and a false flag gives an empty string.
     */
    public String toXmlElement(String s, String s1, boolean flag)
    {
        if(!TextUtils.isEmpty(s1))
            return (new StringBuilder((String.valueOf(s).length() << 1) + 6 + s1.length())).append("<").append(s).append(">").append(s1).append("</").append(s).append(">").toString();
        if(flag)
            return (new StringBuilder((String.valueOf(s).length() << 1) + 5)).append("<").append(s).append(" />").toString();
        else
            return "";
    }

    public boolean useSecurity;
    public boolean useParams;
    public boolean useHeader;
    public boolean useToken;

    public void setUseSecurity(boolean flag)
    {
        useSecurity = flag;
    }

    public void setUseParams(boolean flag)
    {
        useParams = flag;
    }

    public void setUseHeader(boolean flag)
    {
        useHeader = flag;
    }

    public void setUseToken(boolean flag)
    {
        useToken = flag;
    }

    /**
     * Fills params for the query string; subclasses add their own entries after calling super.
     */
    public void addParams()
    {
        buildParamMap();
    }

    /**
     * Same as toQueryString, so the first call also builds and caches the result.
     */
    public String getQueryString()
    {
        return toQueryString();
    }

    /** Builds and caches the query string before the first getQueryString. */
    public void prepare()
    {
        toQueryString();
    }

    public String element(String tag, String value, boolean emptyTag)
    {
        return toXmlElement(tag, value, emptyTag);
    }

    /**
     * Encrypts a sensitive field (answers, passwords, e-mail) for the request body: AES-CBC keyed
     * with the API secret, Base64-encoded (CryptoHelper.encryptLegacy).
     */
    public String encrypt(String value)
    {
        return CryptoHelper.encryptLegacy(value, apiSecret);
    }
}
