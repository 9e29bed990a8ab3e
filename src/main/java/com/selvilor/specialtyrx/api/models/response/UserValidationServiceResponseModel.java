/*
 * Parses a JSON user-validation reply, despite the XML-named interface method, into status fields,
 * a first name, a session key and a list of communication channels. fromXML fills every field in
 * one pass, and the getters then expose them. getStatusCode converts the stored status string on
 * each call. The channel list is kept twice: as parallel channel and value arrays indexed by
 * position, and as a map from channel key to value.
 */
package com.selvilor.specialtyrx.api.models.response;

import android.text.TextUtils;
import android.util.Log;

import com.selvilor.specialtyrx.api.interfaces.ApiModelInterface;
import com.selvilor.specialtyrx.api.interfaces.ApiResponseInterface;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public class UserValidationServiceResponseModel extends BaseResponse implements ApiModelInterface, ApiResponseInterface {

    private static final String TAG = UserValidationServiceResponseModel.class.getCanonicalName();
    private String statusCode;
    private String statusDescription;
    private String firstName;
    private String mfaOTPSessionKey;
    /**
     * Two slots by default; the parse below enlarges these arrays when communicationDetails has
     * more than two entries.
     */
    private String[] channel = new String[2];
    private String[] value = new String[2];
    /**
     * A key repeated in communicationDetails overwrites the earlier map value, while the arrays
     * keep both entries at their own positions.
     */
    private HashMap<String, String> communiationDetails = new HashMap<>();

    /**
     * Parses the given JSON response into this object.
     *
     * @param xmlPullParser - must be non-null, otherwise unused
     * @param xml           - the JSON response to parse
     * @return this, also when the JSON could not be fully read; null if the input is empty
     */
    @Override
    public Object fromXML(XmlPullParser xmlPullParser, String xml) {

        if (xmlPullParser != null && !TextUtils.isEmpty(xml)) {
            // Each getString or getJSONArray call throws JSONException when its key is missing,
            // and the catch leaves all later fields untouched. For example, with no firstName,
            // statusCode and statusDescription are set, but firstName, mfaOTPSessionKey and the
            // channels keep their previous values. this is still returned.
            try {
                JSONObject jObj = new JSONObject(xml);
                statusCode = jObj.getString("statusCode");
                statusDescription = jObj.getString("statusDescription");
                firstName = jObj.getString("firstName");
                mfaOTPSessionKey = jObj.getString("mfaOTPSessionKey");

                JSONArray communicationDetails = jObj.getJSONArray("communicationDetails");
                // The arrays only grow. Three entries give arrays of length three, while one entry
                // fills slot 0 and leaves slot 1 null, or holding a value from an earlier parse.
                if (communicationDetails.length() > channel.length) {
                    channel = new String[communicationDetails.length()];
                    value = new String[communicationDetails.length()];
                }

                for (int i = 0; i < communicationDetails.length(); i++) {
                    JSONObject jObj1 = communicationDetails.getJSONObject(i);
                    channel[i] = jObj1.getString("key");
                    value[i] = jObj1.getString("value");
                    this.communiationDetails.put(channel[i], value[i]);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return this;
        } else {
            Log.w(TAG, "Warning! fromXML was called with at least one empty parameter");
        }
        return null;
    }

    /**
     * Serialization is not supported; always returns null.
     */
    public String toXML(XmlSerializer serializer) {
        return null;
    }

    @Override
    public int getStatusCode() {
        // A non-numeric statusCode string makes Integer.parseInt throw NumberFormatException. The
        // value -1 means no status was parsed.
        if (statusCode != null) {
            return Integer.parseInt(statusCode);
        } else {
            return -1;
        }
    }

    @Override
    public String getStatusDesc() {
        return statusDescription;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getMfaOTPSessionKey() {
        return mfaOTPSessionKey;
    }

    public String[] getChannel() {
        return channel;
    }

    public String[] getValue() {
        return value;
    }

    public HashMap<String, String> getCommuniationDetails() {
        return communiationDetails;
    }

}
