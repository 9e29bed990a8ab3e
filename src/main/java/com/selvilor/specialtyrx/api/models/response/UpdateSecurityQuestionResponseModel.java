/*
 * Turns an XML reply into an object whose only parsed content is the header. fromXML rejects a
 * null parser or empty string, then setFromXML runs through the whole event stream. Each header
 * start tag it meets is passed to BaseResponse.Header.fromXML, and the result replaces the
 * inherited mHeader. The object itself is returned to the caller, while toXML always yields null.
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

public class UpdateSecurityQuestionResponseModel extends BaseResponse implements ApiModelInterface {

    private static final String TAG = UpdateSecurityQuestionResponseModel.class.getCanonicalName();


    /**
     * Success is decided by setInput alone, before any event is read. Errors thrown inside the
     * loop are logged and swallowed, so fromXML still returns this, holding any header parsed
     * before the failure.
     */
    private boolean setFromXML(XmlPullParser xmlPullParser, StringReader xml) {
        boolean constructed = false;
        try {
            xmlPullParser.setInput(xml);
            constructed = true;
            try {
                int eventType;
                eventType = xmlPullParser.getEventType();
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    String name = xmlPullParser.getName();
                    if (eventType == XmlPullParser.START_TAG) {
                        // The name check sits inside the START_TAG branch because getName can
                        // return null for TEXT or END_DOCUMENT events.
                        if (name.equals("header")) {
                            mHeader = BaseResponse.Header.fromXML(xmlPullParser);
                        }
                    }
                    eventType = xmlPullParser.next();
                }

            } catch (XmlPullParserException xppe) {
                Log.d(TAG, "Caught error while parsing!", xppe);
            } catch (IOException e) {
                Log.e(TAG, "Caught error while parsing!", e);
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

        // A missing parser or empty string is logged and yields null. Otherwise the result depends
        // only on whether the parser accepted its input.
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
