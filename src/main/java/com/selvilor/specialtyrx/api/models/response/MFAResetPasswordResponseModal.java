/*
 * Holds the status code and description from a password-reset response whose body is JSON. fromXML
 * checks its arguments, reads both values from the body text and returns this. The parser argument
 * is only null-checked and is never read. getStatusCode turns the stored text into an int, with -1
 * meaning no code was stored.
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

public class MFAResetPasswordResponseModal extends BaseResponse
        implements ApiModelInterface, ApiResponseInterface {
    private static final String TAG = MFATokenValidationResponseModal.class.getCanonicalName();

    private String statusCode;
    private String statusDescription;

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
            // getString throws when a key is missing, so a body without statusDescription leaves
            // statusCode set and statusDescription null.
            this.statusCode = jsonObject.getString("statusCode");
            this.statusDescription = jsonObject.getString("statusDescription");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Returns this even when the JSON could not be read, so callers see missing values only as
        // a status code of -1 or a null description.
        return this;
    }

    @Override
    public int getStatusCode() {
        if(statusCode != null) {
            return Integer.parseInt(statusCode);
        } else return -1;
    }

    @Override
    public String getStatusDesc() {
        return statusDescription;
    }

    public String toXML(XmlSerializer xmlSerializer) {
        return null;
    }
}
