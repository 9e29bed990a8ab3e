package com.selvilor.specialtyrx.api.models.response;

import android.text.TextUtils;
import android.util.Log;

import com.selvilor.specialtyrx.api.interfaces.ApiModelInterface;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * Response model for an email address update; only the header element is read, every other element
 * of the response is ignored.
 */
public class UpdateEmailAddressResponseModel extends BaseResponse implements ApiModelInterface{

    private static final String TAG = UpdateEmailAddressResponseModel.class.getCanonicalName();

    /**
     * Helper method designed to read XML and fill in the response header
     *
     * @param xmlPullParser - the xmlpullparser for this object
     * @param xml           - the xml to parse
     * @return - false if the parser could not be initialized, true otherwise
     */
    private boolean setFromXML(XmlPullParser xmlPullParser, StringReader xml) {
        boolean constructed = false;
        try {
            xmlPullParser.setInput(xml);
            // Success is recorded as soon as the input is accepted, so a document that fails part
            // way through still returns this with whatever header was read before the error.
            constructed = true;
            try {
                int eventType;
                eventType = xmlPullParser.getEventType();

                while (eventType != XmlPullParser.END_DOCUMENT) {
                    String name = xmlPullParser.getName();
                    if (eventType == XmlPullParser.START_TAG) {
                        // Tags are compared by local name only, so a header element at any depth
                        // is picked up, and a later header replaces an earlier one.
                        if (name.equals("header")) {
                            mHeader = BaseResponse.Header.fromXML(xmlPullParser);
                        }
                    }
                    // The loop advances after the header parser has already moved past the header,
                    // which is harmless here because only start tags are acted on.
                    eventType = xmlPullParser.next();
                }

            } catch (XmlPullParserException xppe) {
                Log.d(TAG, "Caught error while parsing!", xppe);
            } catch (IOException e) {
                Log.e(TAG, "Caught exception in setFromXML!", e);
            }
        } catch (XmlPullParserException e) {
            Log.d(TAG, "Unable to initialize xml parser");
        }

        return constructed;
    }

    /**
     * Parses the given xml into this object.
     *
     * @param xmlPullParser - the parser to use
     * @param xml           - the xml to parse
     * @return this, or null if the input is empty or the parser could not be initialized
     */
    @Override
    public Object fromXML(XmlPullParser xmlPullParser, String xml) {

        // A null parser or a null or empty string both count as empty and return null without
        // touching the parser.
        if (xmlPullParser != null && !TextUtils.isEmpty(xml)) {

            if (setFromXML(xmlPullParser, new StringReader(xml))) {
                return this;
            }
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
}
