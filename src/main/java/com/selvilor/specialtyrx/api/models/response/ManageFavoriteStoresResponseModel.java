/*
 * Parses an XML favourite-stores response and keeps only its header element. fromXML wraps the
 * body in a reader and hands it to setFromXML. setFromXML walks the pull-parser events to the end
 * of the document and passes each header start tag to Header.fromXML. The result is this, or null
 * when the arguments are empty or the parser will not accept the input.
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

public class ManageFavoriteStoresResponseModel extends BaseResponse
implements ApiModelInterface
{

    private static final String TAG = UpdateEmailAddressResponseModel.class.getCanonicalName();

    /**
     * Returns false only when setInput fails. Errors during the walk are logged and still give
     * true, so a partly read document keeps whatever header was stored before the error.
     */
    private boolean setFromXML(XmlPullParser xmlPullParser, StringReader reader ) {
        boolean result = true;

        try {
            xmlPullParser.setInput(reader);
            try {
                int eventType = xmlPullParser.getEventType();

                while (eventType != XmlPullParser.END_DOCUMENT) {
                    String tagName = xmlPullParser.getName();
                    if (eventType == XmlPullParser.START_TAG) {
                        if (tagName.equals("header")) {
                            // mHeader is inherited from BaseResponse. A second header element
                            // would replace the first.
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

        StringReader stringReader = new StringReader(s);
        boolean parseResult = setFromXML(xmlPullParser, stringReader);

        return parseResult ? this : null;
    }

    public String toXML(XmlSerializer xmlSerializer) {
        return null;
    }

}
