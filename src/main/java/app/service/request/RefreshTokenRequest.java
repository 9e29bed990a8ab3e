/*
 * Builds the refreshToken body, a serviceParams element holding the inherited common parameters,
 * the token id, and a token type name chosen from the numeric tokenType.
 */
package app.service.request;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.security.InvalidParameterException;

public class RefreshTokenRequest extends ServiceRequest {
    public static final String LOG_TAG = "y4.n";

    /**
     * Must be 1 to 4 by the time the body is built, although the constructor accepts any int.
     */
    public String tokenId;
    public int tokenType;

    public RefreshTokenRequest(String tokenId, int tokenType) {
        super("refreshToken");
        this.tokenId = tokenId;
        this.tokenType = tokenType;
        setUseSecurity(true);
        setUseHeader(true);
        setUseToken(true);
        setUseParams(true);
    }

    /**
     * Builds the UTF-8 encoded XML body for the refreshToken service request.
     *
     * @return the encoded body, or null if encoding fails.
     */
    public byte[] getPostBody() {
        byte[] postBody = null;
        String params = null;
        try {
            params = buildRequestXml();
            postBody = params.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            Log.e(LOG_TAG, "Exception in getPostBody", e);
        }
        return postBody;
    }

    private String buildRequestXml() {
        String paramsXml = buildParamsXml();
        return wrapElement("serviceParams", paramsXml);
    }

    /**
     * Parameters are appended in a fixed order: the common ones, then tokenID, then tokenType.
     */
    private String buildParamsXml() {
        StringBuffer params = new StringBuffer();
        appendCommonParams(params);
        appendParam(params, "tokenID", tokenId);

        String tokenTypeStr;
        // Maps 1 to Login, 2 to Registration, 3 to Password and 4 to Unlock; for example, 3 sends
        // Password. Any other value throws InvalidParameterException, which getPostBody does not
        // catch, so it reaches the caller.
        switch (tokenType) {
            case 1:
                tokenTypeStr = "Login";
                break;
            case 2:
                tokenTypeStr = "Registration";
                break;
            case 3:
                tokenTypeStr = "Password";
                break;
            case 4:
                tokenTypeStr = "Unlock";
                break;
            default:
                throw new InvalidParameterException("Invalid type " + tokenType + " supplied to: " + LOG_TAG);
        }

        appendParam(params, "tokenType", tokenTypeStr);
        return params.toString();
    }

    /**
     * Concatenates raw tags around the content without escaping it.
     */
    private String wrapElement(String elementName, String element) {
        return "<" + elementName + ">" + element + "</" + elementName + ">";
    }

    public int getTokenType() {
        return tokenType;
    }
}
