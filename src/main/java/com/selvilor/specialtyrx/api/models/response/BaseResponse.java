/*
 * Base for XML-backed API responses: holds an optional Header with a status code, description, ref
 * id and token. It exposes the status through getters that fall back to -1 and null when there is
 * no header. skip lets a caller drop an unwanted element with its whole subtree. Header.fromXML is
 * called with the parser on a header start tag and reads child end tags until the closing header
 * tag, stopping on it so the caller's own next() moves past it.
 */
package com.selvilor.specialtyrx.api.models.response;

import com.selvilor.specialtyrx.api.interfaces.ApiResponseInterface;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class BaseResponse implements ApiResponseInterface {
    public static final String XML_RESPONSE_TAG = "response";
    public static final String XML_DETAILS_TAG = "details";

    /**
     * Null until a constructor, setHeader or setStatusCode provides one; until then the status
     * getters return -1 and null.
     */
    protected Header mHeader = null;

    public BaseResponse() {

    }

    public BaseResponse(int statusCode, String statusDesc) {
        this.mHeader = new Header();
        this.mHeader.setStatusCode(statusCode);
        this.mHeader.setStatusDesc(statusDesc);
    }

    public Header getHeader() {
        return mHeader;
    }

    @Override
    public int getStatusCode() {
        int rtnStatusCode = -1;
        if (this.getHeader() != null) {
            rtnStatusCode = this.getHeader().getStatusCode();
        }
        return rtnStatusCode;
    }

    @Override
    public String getStatusDesc() {
        String rtnStatusDesc = null;
        if (this.getHeader() != null) {
            rtnStatusDesc = this.getHeader().getStatusDesc();
        }
        return rtnStatusDesc;
    }

    public void setHeader(Header newHeader) {
        this.mHeader = newHeader;
    }

    /**
     * Creates an empty header when none exists, so a status code can be set without any parsed
     * header; the description, ref id and token stay null.
     */
    public void setStatusCode(int statusCode) {
        if (mHeader == null) {
            mHeader = new Header();
        }
        mHeader.setStatusCode(statusCode);
    }

    /**
     * Counts start and end tags until depth returns to zero, which consumes the current element
     * and its whole subtree and leaves the parser on the element's own end tag. Throws
     * IllegalStateException unless called on a start tag.
     */
    public void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }
        int depth = 1;
        while (depth != 0) {
            switch (parser.next()) {
                case XmlPullParser.END_TAG:
                    depth--;
                    break;
                case XmlPullParser.START_TAG:
                    depth++;
                    break;
            }
        }
    }

    public static class Header {
        public static final String XML_TAG_HEADER = "header";
        public static final String XML_TAG_STATUS_CODE = "statusCode";
        public static final String XML_TAG_STATUS_DESC = "statusDesc";
        public static final String XML_TAG_REF_ID = "refId";
        public static final String XML_TAG_TOKEN_ID = "tokenID";
        public static final String XML_TAG_TOKEN_ID_SMALL = "tokenId";
        /**
         * Prefix removed from status codes before they are parsed as numbers.
         */
        private static String DBPL = "DBPL";

        int statusCode = -1;
        String statusDesc = null;
        String refId = null;
        String tokenId = null;

        public int getStatusCode() {
            return statusCode;
        }

        public String getStatusDesc() {
            return statusDesc;
        }

        public String getTokenId() {
            return tokenId;
        }

        public void setRefId(String refId) {
            this.refId = refId;
        }

        public void setStatusCode(int statusCode) {
            this.statusCode = statusCode;
        }

        public void setStatusDesc(String statusDesc) {
            this.statusDesc = statusDesc;
        }

        public void setTokenId(String tokenId) {
            this.tokenId = tokenId;
        }

        /**
         * Expects the parser on the header start tag. Each child's value is the text last seen
         * before its end tag, and parsing stops on the closing header tag without advancing.
         * Parser and IO errors return null without logging. A NumberFormatException from a
         * non-numeric code, such as DBPLx, is not caught and propagates to the caller.
         */
        public static Header fromXML(XmlPullParser parser) {
            Header rtnHeader = new Header();
            try {
                int event = parser.getEventType();
                boolean foundElement = false;
                String myValue = null;
                while (event != XmlPullParser.END_DOCUMENT && !foundElement) {
                    String curTag = parser.getName();
                    switch (event) {
                        case XmlPullParser.TEXT:
                            myValue = parser.getText();
                            break;

                        case XmlPullParser.END_TAG:
                            if (curTag.equals(XML_TAG_HEADER)) {
                                // stop on the closing tag without advancing the parser
                                foundElement = true;
                                continue;
                            } else if (curTag.equals(XML_TAG_STATUS_CODE)) {
                                // A status code prefixed with DBPL loses its first four characters
                                // before the number is parsed. For example "DBPL500" becomes 500.
                                // A missing or blank value leaves the status code at -1.
                                if (myValue != null && myValue.trim().length() > 0) {
                                    myValue = myValue.trim();
                                    if (myValue.startsWith(DBPL)) {
                                        myValue = myValue.substring(4);
                                    }
                                    rtnHeader.setStatusCode(Integer.valueOf(myValue));
                                }
                            } else if (curTag.equals(XML_TAG_STATUS_DESC)) {
                                rtnHeader.setStatusDesc(myValue);
                            } else if (curTag.equals(XML_TAG_REF_ID)) {
                                rtnHeader.setRefId(myValue);
                            } else if (curTag.equals(XML_TAG_TOKEN_ID) || curTag.equals(XML_TAG_TOKEN_ID_SMALL)) {
                                rtnHeader.setTokenId(myValue);
                            }
                            break;

                    }

                    event = parser.next();
                }
            } catch (XmlPullParserException | IOException e) {
                return null;
            }
            return rtnHeader;
        }
    }
}
