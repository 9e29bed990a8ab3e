/*
 * Parses a token-refresh XML response into its own Header, which carries the status code and text,
 * reference id, token id and access token, and reports that status through ApiResponseInterface.
 * fromXML checks its arguments and runs setFromXML. setFromXML walks the document, steps into the
 * response element, hands a header start tag to Header.fromXML and skips every other element
 * together with its subtree. Header.fromXML reads up to the closing header tag and leaves the
 * parser there, so the outer loop's next() resumes after it. A response can also be built directly
 * from a status code and text, without any XML.
 */
package com.selvilor.specialtyrx.api.models.response;

import android.text.TextUtils;
import android.util.Log;

import com.selvilor.specialtyrx.api.interfaces.ApiModelInterface;
import com.selvilor.specialtyrx.api.interfaces.ApiResponseInterface;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class TokenRefreshResponse implements ApiResponseInterface, ApiModelInterface {
    public static final String TAG = TokenRefreshResponse.class.getCanonicalName();
    public static final String XML_RESPONSE_TAG = "response";
    public static final String XML_DETAILS_TAG = "details";

    private String rawResponse;
    private Header mHeader;
    /**
     * Never read from the XML; it holds only what setTokenType stores, and 0 by default.
     */
    private int tokenType;

    public TokenRefreshResponse() {
    }

    /**
     * Builds a response whose header carries the given status, which getStatusCode and
     * getStatusDesc then report, with no XML parsed.
     */
    public TokenRefreshResponse(final int statusCode, final String statusDesc) {
        mHeader = new Header();
        mHeader.setStatusCode(statusCode);
        mHeader.setStatusDesc(statusDesc);
    }

    /**
     * Attempts to parse the input {@link StringReader} data into an object of this type.
     *
     * @param parser The {@link XmlPullParser} that is reading in the data
     * @param reader The {@link StringReader} that contains the data to be parsed
     * @return {@code True} if parsing succeeded, {@code False} if it failed
     */
    public boolean setFromXML(XmlPullParser parser, StringReader reader) {
        boolean success = true;
        try {
            parser.setInput(reader);
            try {
                int eventType = parser.getEventType();
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    String name = parser.getName();
                    switch (eventType) {
                        // Because the response element is not skipped, its children reach this
                        // switch too, and a header inside it is parsed. Any other element,
                        // including a root element with another name, is skipped whole.
                        case XmlPullParser.START_TAG:
                            if (name.equals(Header.XML_TAG_HEADER)) {
                                mHeader = Header.fromXML(parser);
                            } else if (name.equals(XML_RESPONSE_TAG)) {
                                // The response element is stepped into without being parsed
                            } else {
                                skip(parser);
                            }
                            break;
                    }
                    eventType = parser.next();
                }
            } catch (final XmlPullParserException e) {
                // Any error while walking the events makes the result false, so fromXML returns
                // null.
                Log.e(TAG, "Caught error while parsing!", e);
                success = false;
            } catch (final IOException e) {
                Log.e(TAG, "Caught error while parsing!", e);
                success = false;
            }
        } catch (final XmlPullParserException e) {
            Log.e(TAG, "Unable to initialize xml parser");
            success = false;
        }
        return success;
    }

    /**
     * Skips tags that are not required by the application.
     *
     * @param parser The {@link XmlPullParser} that is parsing the current response
     * @throws XmlPullParserException
     * @throws IOException
     */
    private void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
        // Throws IllegalStateException unless the parser is on a start tag, because the depth
        // count below assumes that tag is already open.
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }
        // Counts nested start and end tags and stops on the matching end tag. For <a><b/></a>
        // starting on <a>: <b> raises depth to 2, the end of b drops it to 1 and </a> drops it to
        // 0, leaving the parser on </a> for the caller's next().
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

    /**
     * Returns null for a null parser, for null or empty text, or when setFromXML returns false;
     * otherwise returns this. The raw text is stored before parsing, so it is kept even when
     * parsing fails.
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

    public String toXML(XmlSerializer serializer) {
        return null;
    }

    /**
     * Falls back to -1 when no header was parsed or set, for example when Header.fromXML returned
     * null after a parse error.
     */
    @Override
    public int getStatusCode() {
        if (getmHeader() != null)
            return getmHeader().getStatusCode();
        else
            return -1;
    }

    /**
     * Returns null when there is no header.
     */
    @Override
    public String getStatusDesc() {
        if (getmHeader() != null)
            return getmHeader().getStatusDesc();
        else
            return null;
    }

    public int getTokenType() {
        return tokenType;
    }

    public Header getmHeader() {
        return mHeader;
    }

    public void setHeader(Header header) {
        this.mHeader = header;
    }

    public void setTokenType(int tokenType) {
        this.tokenType = tokenType;
    }

    //for inner class Header
    public static class Header {
        public static final String XML_TAG_ACCESS_TOKEN = "access_token";
        public static final String XML_TAG_EXP = "exp";
        public static final String XML_TAG_HEADER = "header";
        public static final String XML_TAG_STATUS_CODE = "statusCode";
        public static final String XML_TAG_STATUS_DESC = "statusDesc";
        public static final String XML_TAG_REF_ID = "refId";

        /**
         * statusCode stays -1 until a statusCode element with non-blank text is read; the string
         * fields stay null until their elements close.
         */
        int statusCode = -1;
        String statusDesc = null;
        String refId = null;
        String tokenId = null;
        String accessToken = null;
        String exp = null;

        public Header() {
        }

        public int getStatusCode() {
            return statusCode;
        }

        public String getStatusDesc() {
            return statusDesc;
        }

        public String getTokenId() {
            return tokenId;
        }

        public static final String XML_TAG_TOKEN_ID = "tokenID";

        /**
         * Expects the parser on the opening header tag and reads up to the closing header tag.
         * Each child takes the text seen just before its closing tag. statusCode is trimmed and
         * parsed with Integer.valueOf, so " 200 " becomes 200, blank text leaves -1, and
         * non-numeric text throws a NumberFormatException that is not caught here. Returns null on
         * a parse or I/O error.
         */
        public static Header fromXML(XmlPullParser parser) {
            Header header = new Header();
            boolean end = false;
            String name = parser.getName();
            String text = null;
            try {
                int eventType = parser.getEventType();
                while (eventType != XmlPullParser.END_DOCUMENT && !end) {
                    name = parser.getName();
                    switch (eventType) {
                        case XmlPullParser.TEXT:
                            text = parser.getText();
                            break;
                        case XmlPullParser.END_TAG:
                            if (name.equals(XML_TAG_HEADER)) {
                                // Leave the parser on the closing tag; the caller moves past it
                                end = true;
                                continue;
                            }
                            else if (name.equals(XML_TAG_STATUS_CODE)) {
                                if (text != null && text.trim().length() > 0)
                                    header.setStatusCode(Integer.valueOf(text.trim()));
                            }
                            else if (name.equals(XML_TAG_STATUS_DESC))
                                header.setStatusDesc(text);
                            else if (name.equals(XML_TAG_REF_ID))
                                header.setRefId(text);
                            else if (name.equals(XML_TAG_TOKEN_ID))
                                header.setTokenId(text);
                            else if (name.equals(XML_TAG_ACCESS_TOKEN))
                                header.setAccessToken(text);
                            break;
                    }
                    eventType = parser.next();
                }
            } catch (XmlPullParserException e) {
                Log.e(TAG, "Caught error while parsing!", e);
                return null;
            } catch (IOException e) {
                Log.e(TAG, "Caught error while parsing!", e);
                return null;
            }
            return header;
        }

        public void setAccessToken(String accessToken) {
            this.accessToken = accessToken;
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

        public String getAccessToken() {
            return accessToken;
        }
    }
}
