/*
 * Reads a JSON token-validation response into its status code, status description and client state
 * key. fromXML null-checks the parser and body, copies the three values from the body, and returns
 * this. getStatusCode converts the stored code to an int on demand, and the client state key is
 * handed out as read.
 */
package com.selvilor.specialtyrx.api.models.response;

import android.text.TextUtils;
import android.util.Log;

import com.selvilor.specialtyrx.api.interfaces.ApiModelInterface;
import com.selvilor.specialtyrx.api.interfaces.ApiResponseInterface;

import java.io.StringReader;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public class MFATokenValidationResponseModal extends BaseResponse
        implements ApiModelInterface, ApiResponseInterface {

    private static final String TAG = MFATokenValidationResponseModal.class.getCanonicalName();

    private String[] value = new String[2];
    private String statusCode;
    private String statusDescription;
    private String clientStateKey;

    @Override
    public Object fromXML(XmlPullParser xmlPullParser, String s) {
        if (xmlPullParser == null || TextUtils.isEmpty(s)) {
            Log.w(TAG, "Warning! fromXML was called with at least one empty parameter");
            return null;
        }
        StringReader reader = new StringReader(s);
        // The response body is JSON despite the method name
        try {
            JSONObject jsonObject = new JSONObject(s);
            this.statusCode = jsonObject.getString("statusCode");
            this.statusDescription = jsonObject.getString("statusDescription");
            // The three reads run in order, so a missing statusDescription stops before
            // clientStateKey and leaves it null while statusCode keeps its value.
            this.clientStateKey = jsonObject.getString("clientStateKey");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return this;
    }

    public String getClientStateKey() {
        return this.clientStateKey;
    }

    @Override
    public int getStatusCode() {
        // Returns -1 when no code was stored. A stored value such as "401" becomes 401, and
        // non-numeric text throws NumberFormatException.
        if(statusCode != null) {
            return Integer.parseInt(statusCode);
        } else return -1;
    }

    @Override
    public String getStatusDesc() {
        return statusDescription;
    }

    public String[] getValue() {
        return value;
    }

    public String toXML(XmlSerializer xmlSerializer) {
        return null;
    }
}
