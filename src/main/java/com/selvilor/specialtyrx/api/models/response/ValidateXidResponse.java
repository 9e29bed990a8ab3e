/*
 * Builds a validate-link response from XML. fromXML keeps the raw string for toString and passes
 * it to setFromXML, which walks the document once. A header element is read by the nested
 * Header.fromXML and a details element by Details.fromXML, while any other element except the
 * response root is skipped whole with skip. Each nested fromXML consumes events up to its own
 * closing tag and leaves the parser there, so the outer loop's next call resumes after that
 * element. getStatusCode and getStatusDesc read through mHeader, which the two-argument
 * constructor can also supply.
 */
package com.selvilor.specialtyrx.api.models.response;

import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.selvilor.specialtyrx.api.interfaces.ApiModelInterface;
import com.selvilor.specialtyrx.api.interfaces.ApiResponseInterface;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * Validate XID response object.
 */

public class ValidateXidResponse implements ApiModelInterface, ApiResponseInterface {

    public static final String TAG = ValidateXidResponse.class.getCanonicalName();

    public static final String XML_RESPONSE_TAG = "validateLinkResponse";
    public static final String XML_TAG_DETAILS = "details";
    public static final String XML_TAG_COMP_XID_INFO = "xidInfo";

    public static final String XML_TAG_SOURCE_SYSTEN_ENC_VALUE = "sourceSystemKeyValueEnc";
    public static final String XML_TAG_MEMBER_INFO = "memberInfoEnc";
    public static final String XML_TAG_MESSAGE_ID = "message_id";
    private static final String XML_TAG_CHANNEL = "xidChannel";
    private static final String XML_TAG_CAMAIGN_NAME = "campaign_name";
    /**
     * Set before parsing begins, so it is kept even when setFromXML fails and fromXML returns
     * null. It stays null for objects built by either constructor until fromXML receives non-empty
     * input.
     */
    public String rawResponse;
    Details mDetails;
    Header mHeader;
    Pair<String, String> mUserFirstAndLastName;
    String mUserDateOfBirth;
    String mCompControlAction;
    String mCompControlInactive;

    /**
     * Creates a response that carries only a header with the given status. Details and rawResponse
     * stay null, so getDetails and toString return null.
     */
    public ValidateXidResponse(int responseCode, String statusDesc) {
        mHeader = new Header();
        mHeader.setStatusCode(responseCode);
        mHeader.setStatusDesc(statusDesc);
    }

    public ValidateXidResponse() {
    }

    /**
     * A List of Important Xml tags.
     */
    private static final ArrayList<String> IMPORTANT_XML_TAGS;

    static {
        // Only these start tags escape skipping in the outer loop. The root element is stepped
        // into rather than skipped, so its header and details children are reached, and details is
        // handed to Details.fromXML. A root with any other name is skipped whole, which leaves
        // mHeader and mDetails unset.
        IMPORTANT_XML_TAGS = new ArrayList<>();
        IMPORTANT_XML_TAGS.add(XML_RESPONSE_TAG);
        IMPORTANT_XML_TAGS.add(XML_TAG_DETAILS);

    }

    /**
     * Helper method designed to read XML and build the ValidateXidResponse
     *
     * @param xmlPullParser - the xmlpullparser for this object
     * @param xml           - the xml to parse
     * @return - status of whether or not this worked
     */
    private boolean setFromXML(XmlPullParser xmlPullParser, StringReader xml) {
        // Success is recorded only after the loop reaches END_DOCUMENT. Any XmlPullParserException
        // or IOException mid-document leaves constructed false, so fromXML returns null even if a
        // header was already stored.
        boolean constructed = false;
        try {
            xmlPullParser.setInput(xml);
            try {
                int eventType;

                eventType = xmlPullParser.getEventType();
                Log.i("DebugUser", "Going to parse");
                while (eventType != XmlPullParser.END_DOCUMENT) {

                    String name = xmlPullParser.getName();
                    if (eventType == XmlPullParser.START_TAG) {
                        // Header is checked before the list of important tags, so a header element
                        // is parsed wherever it appears, including inside the root.
                        if (name.equals(Header.XML_TAG_HEADER)) {
                            mHeader = Header.fromXML(xmlPullParser);
                        } else {
                            if (!IMPORTANT_XML_TAGS.contains(name)) {
                                // skip leaves the parser on the element's END_TAG, and the next
                                // call below moves past it, so children of skipped elements never
                                // reach this loop.
                                skip(xmlPullParser);
                            } else {
                                if (XML_TAG_DETAILS.equals(name)) {
                                    mDetails = Details.fromXML(xmlPullParser);
                                }
                            }
                        }
                    } else if (eventType == XmlPullParser.TEXT) {
                        xmlPullParser.getText();
                    }
                    eventType = xmlPullParser.next();
                }
                constructed = true;

            } catch (XmlPullParserException xppe) {
                Log.e(TAG, "Caught error while parsing!", xppe);
            } catch (IOException e) {
                Log.e(TAG, "Caught Exception in  setFromXML!", e);
            }
        } catch (XmlPullParserException e) {
            Log.e(TAG, "Unable to initialize xml parser", e);
        }

        return constructed;
    }

    /**
     * Skips the current start tag together with all of its nested elements.
     */
    private void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }
        // depth counts open elements and reaches zero on the matching END_TAG. For example, on
        // <a><b/></a>, b's start raises depth to 2, b's end lowers it to 1 and a's end lowers it
        // to 0, leaving the parser on </a>. Text events do not change depth.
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
     * Parses the given xml into this object and keeps the raw response.
     *
     * @param xmlPullParser - the parser to use
     * @param xml           - the xml to parse
     * @return this, or null if the input is empty or parsing failed
     */
    @Override
    public Object fromXML(XmlPullParser xmlPullParser, String xml) {

        // Both inputs must be present. rawResponse is stored before parsing, so it survives a
        // failed parse even though null is returned.
        if (xmlPullParser != null && !TextUtils.isEmpty(xml)) {
            rawResponse = xml;
            if (setFromXML(xmlPullParser, new StringReader(xml))) {
                return this;
            }
        } else {
            Log.w(TAG, "Warning! fromXML was called with at least one empty parameter");
        }
        return null;
    }

    @Override
    public int getStatusCode() {
        // Returns -1 when no header exists. A parsed header without a statusCode element also
        // reports -1, which is its field default.
        if (getHeader() != null) {
            return getHeader().getStatusCode();
        } else {
            return -1;
        }
    }

    /**
     * gets status msg from header of response
     *
     * @return the status description
     */
    @Override
    public String getStatusDesc() {
        if (getHeader() != null) {
            return getHeader().getStatusDesc();
        } else {
            return null;
        }
    }

    /**
     * Status section of the response. fromXML fills statusCode, statusDesc and refId, while
     * tokenId is set only through its setter.
     */
    public static class Header {
        public static final String XML_TAG_HEADER = "header";
        public static final String XML_TAG_STATUS_CODE = "statusCode";
        public static final String XML_TAG_STATUS_DESC = "statusDesc";
        public static final String XML_TAG_REF_ID = "refId";
        public static final String XML_TAG_TOKEN_ID = "tokenID";

        int statusCode = -1;
        String statusDesc = null;
        String refId = null;
        String tokenId = null;

        public Header() { }

        /**
         * Expects the parser on the header START_TAG. Text is remembered from the latest TEXT
         * event and assigned when a known child's END_TAG arrives. The loop stops on </header> and
         * leaves the parser there for the caller's next call. Returns null if the parser throws,
         * discarding the fields read so far.
         */
        public static Header fromXML(XmlPullParser xmlParser) {
            Header returnHeader = new Header();
            int eventType;
            String name = xmlParser.getName();
            try {
                eventType = xmlParser.getEventType();
                boolean stop = false;
                String text = null;
                while (eventType != XmlPullParser.END_DOCUMENT && !stop) {
                    name = xmlParser.getName();
                    switch (eventType) {
                        case XmlPullParser.START_TAG:
                            break;
                        case XmlPullParser.TEXT:
                            text = xmlParser.getText();
                            break;
                        case XmlPullParser.END_TAG:
                            if (name.equals(Header.XML_TAG_HEADER)) {
                                stop = true;
                            } else if (name.equals(Header.XML_TAG_STATUS_CODE)) {
                                // A status that Integer.valueOf cannot read is matched by
                                // substring instead. For example, " 6029" with a leading space
                                // contains 6029 and yields code 6029, and text containing 0000
                                // yields 0. Any other unreadable text leaves the code unchanged,
                                // -1 by default.
                                try {
                                    returnHeader.setStatusCode(Integer.valueOf(text));
                                } catch (NumberFormatException ex) {
                                    if (text.contains("0000")) {
                                        returnHeader.setStatusCode(Integer.valueOf("0000"));
                                        text = "0000";
                                    } else if (text.contains("6029")) {
                                        returnHeader.setStatusCode(Integer.valueOf("6029"));
                                        text = "6029";
                                    }
                                }
                            } else if (name.equals(Header.XML_TAG_STATUS_DESC)) {
                                returnHeader.setStatusDesc(text);
                            } else if (name.equals(Header.XML_TAG_REF_ID)) {
                                returnHeader.setRefId(text);
                            }
                            break;
                    }
                    eventType = xmlParser.next();
                }
            } catch (XmlPullParserException e) {
                Log.e(TAG, "Unable to initialize xml parser", e);
                return null;
            } catch (IOException e) {
                Log.e(TAG, "Unable to initialize xml parser", e);
                return null;
            }

            return returnHeader;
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
    }

    /**
     * Serialization is not supported; always returns null.
     */
    public String toXML(XmlSerializer serializer) {
        return null;
    }

    public Header getHeader() {
        return mHeader;
    }

    /**
     * Replacing the header changes what getStatusCode and getStatusDesc report.
     */
    public void setHeader(Header mHeader) {
        this.mHeader = mHeader;
    }


    public Details getDetails() {
        return mDetails;
    }

    /**
     * Returns the raw XML given to fromXML rather than a description of the parsed fields. It is
     * null if fromXML was never called with input.
     */
    @Override
    public String toString() {
        return rawResponse;
    }

    /**
     * Holds the two optional sub-records of a details element. Each stays null unless its own
     * closing tag was seen during fromXML.
     */
    public static class Details {

        public static final String XML_TAG_DETAILS = "details";
        protected XidInfo xidInfo;

        public MemberInfoEnc getMemberInfoEnc() {
            return memberInfoEnc;
        }

        protected MemberInfoEnc memberInfoEnc;

        public Details() {

        }

        /**
         * Expects the parser on the details START_TAG and consumes events through </details>. A
         * sub-record object is created at its opening tag, filled by child END_TAGs using the
         * latest text, and attached to the result only at its own closing tag. For example,
         * <xidInfo><message_id>7</message_id></xidInfo> creates an XidInfo, sets messageId to 7,
         * then stores it in xidInfo. A null parser yields an empty Details, and a parser error
         * yields null.
         */
        public static Details fromXML(XmlPullParser xmlParser) {

            Details returnDetail = new Details();

            if (xmlParser != null) {
                int eventType;
                String name = xmlParser.getName();
                XidInfo mXidInfo = null;
                MemberInfoEnc memberInfoEnc = null;
                try {
                    eventType = xmlParser.getEventType();

                    boolean stop = false;
                    String text = null;
                    while (eventType != XmlPullParser.END_DOCUMENT && !stop) {
                        name = xmlParser.getName();
                        switch (eventType) {
                            case XmlPullParser.START_TAG:
                                if (name.equals("xidInfo")) {
                                    mXidInfo = new XidInfo();
                                } else if (name.equals("memberInfoEnc")) {
                                    memberInfoEnc = new MemberInfoEnc();
                                }
                                break;
                            case XmlPullParser.TEXT:
                                text = xmlParser.getText();
                                break;
                            case XmlPullParser.END_TAG:
                                // These END_TAG checks use the outer class constants, while the
                                // START_TAG branch uses literals with the same values. Changing
                                // one set without the other would create sub-records that are
                                // never attached, or attach null.
                                if (name.equals(Details.XML_TAG_DETAILS)) {
                                    stop = true;
                                } else if (name.equals(ValidateXidResponse.XML_TAG_COMP_XID_INFO)) {
                                    returnDetail.xidInfo = mXidInfo;
                                } else if (name.equals(ValidateXidResponse.XML_TAG_MEMBER_INFO)) {
                                    returnDetail.memberInfoEnc = memberInfoEnc;
                                } else if (name.equals(ValidateXidResponse.XML_TAG_MESSAGE_ID)) {
                                    if (mXidInfo != null) {
                                        mXidInfo.setMessageId(text);
                                    }
                                } else if (name.equals(ValidateXidResponse.XML_TAG_CAMAIGN_NAME)) {
                                    mXidInfo.setCampaignName(text);
                                } else if (name.equals(ValidateXidResponse.XML_TAG_CHANNEL)) {
                                    memberInfoEnc.setChannel(text);
                                } else if (name.equals(ValidateXidResponse.XML_TAG_SOURCE_SYSTEN_ENC_VALUE)) {
                                    memberInfoEnc.setsourceSystemKeyValue(text);
                                }
                                break;
                        }
                        eventType = xmlParser.next();
                    }
                } catch (XmlPullParserException e) {
                    Log.e(TAG, "Unable to initialize xml parser", e);
                    return null;
                } catch (IOException e) {
                    Log.e(TAG, "Unable to initialize xml parser", e);
                    return null;
                }
            }
            return returnDetail;
        }

        public XidInfo getXidInfo() {
            return xidInfo;
        }

        /**
         * Receives xidChannel and sourceSystemKeyValueEnc text from Details.fromXML. Its fields
         * stay null for absent tags.
         */
        public static class MemberInfoEnc {

            protected String sourceSystemKeyValueEnc = null;
            protected String channel = null;

            public MemberInfoEnc() {
            }

            public String getChannel() {
                return channel;
            }

            public String getsourceSystemKeyValue() {
                return sourceSystemKeyValueEnc;
            }

            public void setChannel(String channel) {
                this.channel = channel;
            }

            public void setsourceSystemKeyValue(String sourceSystemKeyValue) {
                this.sourceSystemKeyValueEnc = sourceSystemKeyValue;
            }

        }

        /**
         * Receives message_id and campaign_name text from Details.fromXML. Its fields stay null
         * for absent tags.
         */
        public static class XidInfo {

            protected String messageId = null;
            protected String campaignName = null;

            public XidInfo() {
            }

            public String getCampaignName() {
                return campaignName;
            }

            public String getMessageId() {
                return messageId;
            }

            public void setCampaignName(String campaignName) {
                this.campaignName = campaignName;
            }

            public void setMessageId(String messageId) {
                this.messageId = messageId;
            }
        }
    }
}
