/*
 * Parses an XML password-reset response, reading only the header element. fromXML rejects a null
 * parser or empty body. setFromXML then feeds the body to the pull parser, visits every event, and
 * gives each header start tag to Header.fromXML. It returns this on success and null if the parser
 * cannot take the input.
 */
package com.selvilor.specialtyrx.api.models.response;

import android.text.TextUtils;
import android.util.Log;

import com.selvilor.specialtyrx.api.interfaces.ApiModelInterface;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class ResetPasswordResponseModel extends BaseResponse
        implements ApiModelInterface {

    private static final String TAG = ResetPasswordResponseModel.class.getCanonicalName();

    private boolean setFromXML(XmlPullParser xmlPullParser, StringReader reader) {
        boolean result = true;
        try {
            xmlPullParser.setInput(reader);
            try {
                int eventType = xmlPullParser.getEventType();
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    String tagName = xmlPullParser.getName();
                    if (eventType == XmlPullParser.START_TAG) {
                        if (tagName.equals("header")) {
                            mHeader = Header.fromXML(xmlPullParser);
                        }
                    }
                    eventType = xmlPullParser.next();
                }
            } catch (XmlPullParserException | IOException e) {
                Log.e(TAG, "Caught error while parsing!", e);
            }
        } catch (XmlPullParserException e) {
            Log.e(TAG, "Unable to initialize xml parser");
            result = false;
        }
        return result;
    }

    @Override
    public Object fromXML(XmlPullParser xmlPullParser, String s) {
        if (xmlPullParser == null || TextUtils.isEmpty(s)) {
            Log.w(TAG, "Warning! fromXML was called with at least one empty parameter");
            return null;
        }

        StringReader reader = new StringReader(s);
        boolean parseResult = setFromXML(xmlPullParser, reader);
        // Null from here means the input could not be set on the parser, not that the body lacked
        // a header.
        return parseResult ? this : null;
    }

    public String toXML(XmlSerializer xmlSerializer) {
        return null;
    }
}
