/*
 * Parses a submit-order XML response and keeps only its header and the raw text. fromXML checks
 * its arguments, stores the raw text and runs setFromXML. setFromXML walks the document, steps
 * into the response element, parses a header element with Header.fromXML and passes every other
 * element to the inherited skip.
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

public class SubmitOrderResponse extends BaseResponse implements ApiModelInterface {

     public String rawResponse;

    private static final String TAG = SubmitOrderResponse.class.getCanonicalName();

    /**
     * Serialising is not supported here; the method returns null.
     */
    public String toXML(XmlSerializer serializer) {
        return null;
    }

    /**
     * Returns null for a null parser, for null or empty text, or when setFromXML fails; otherwise
     * returns this instance holding the parsed header.
     */
    @Override
    public Object fromXML(XmlPullParser parser, String rawResponse) {
        // Negative parameter checking
        if (parser == null || TextUtils.isEmpty(rawResponse)) {
            Log.w(TAG, "Warning! fromXML was called with at least one empty parameter");
            return null;
        }
        this.rawResponse = rawResponse;
        // Parameters are valid, parse
        if (setFromXML(parser, new StringReader(rawResponse))) {
            return this;
        }
        // Parsing failed, return null
        return null;
    }
    /**
     * Returns false when the parser cannot take the input, or when an XmlPullParserException or
     * IOException occurs while walking the events; fromXML then returns null.
     */
    public boolean setFromXML(XmlPullParser parser, StringReader reader){
        boolean success = true;
        try {
            parser.setInput(reader);
            try{
                int eventType = parser.getEventType();
                while(eventType != XmlPullParser.END_DOCUMENT){
                    String name = parser.getName();
                    switch (eventType){
                        case XmlPullParser.START_TAG:
                            if(name.equals("header")){
                                mHeader = Header.fromXML(parser);
                            }else if(name.equals("response")){
                                // The response element is stepped into without being parsed
                            }else {
                                skip(parser);
                            }
                            break;
                    }
                    eventType = parser.next();
                }
            }catch (final XmlPullParserException e){
                Log.e(TAG, "Caught error while parsing!", e);
                success = false;
            }catch (final IOException e){
                Log.e(TAG, "Caught error while parsing!", e);
                success = false;
            }
        }catch (final XmlPullParserException e){
            Log.e(TAG, "Unable to initialize xml parser");
            success = false;
            return success;
        }
        return success;
    }
}
