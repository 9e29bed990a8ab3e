/*
 * Turns an XML form-of-payment response into a list of PaymentDetails, each holding PaymentInfo
 * entries, and then answers whether automatic payment is on. fromXML stores the raw text and hands
 * it to setFromXML, which walks the document with one shared XmlPullParser. On a paymentDetails
 * start tag it passes the parser to PaymentDetails.fromXML, which in turn passes each payment
 * start tag to PaymentInfo.fromXML. Each nested parse stops on its own closing tag, so the
 * caller's next() resumes right after that element. getAutoPaymentStatus reads the finished list.
 */
package com.selvilor.specialtyrx.api.models.response;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import com.selvilor.specialtyrx.api.interfaces.ApiModelInterface;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * This class represent the bean class to retrieve the form of payment details from the backend.
 */
public class RetrieveFormOfPaymentResponseModel extends BaseResponse implements ApiModelInterface {

    private static final String TAG = RetrieveFormOfPaymentResponseModel.class.getCanonicalName();

    private static final String XML_TAG_PAYMENT_INFO = "paymentInfo";

    /**
     * Created on the paymentInfo start tag and filled with one entry per paymentDetails element;
     * it stays null if the document has no paymentInfo element, which getAutoPaymentStatus treats
     * as false.
     */
    private List<PaymentDetails> mPaymentDetails;

    /**
     * The full XML text most recently passed to fromXML, stored before parsing starts.
     */
    protected String rawResponse;
    /**
     * Both values are compared ignoring case in getAutoPaymentStatus: a PaymentDetails counts only
     * when its activeFlag matches the first, and then only a payment whose type matches the second
     * makes the status true.
     */
    private static final String ACTIVE_FLAG_VALUE = "ACTIVE";
    private static final String PAYMENT_TYPE_VALUE = "RECURRING";

    /**
     * Dispatches on start-tag names over the whole document. Only a failure of setInput makes it
     * return false; an XmlPullParserException or IOException thrown while walking the events is
     * logged and success stays true, so fromXML still returns this with whatever was parsed up to
     * that point.
     */
    private boolean setFromXML(XmlPullParser parser, StringReader reader) {
        boolean success = true;
        PaymentDetails paymentDetails = null;
        try {
            parser.setInput(reader);
            try {
                String text = null;
                int eventType = parser.getEventType();
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    String name = parser.getName();
                    switch (eventType) {
                        case XmlPullParser.START_TAG:
                            if (name.equals("header")) {
                                mHeader = BaseResponse.Header.fromXML(parser);
                            } else if (name.equals(XML_TAG_PAYMENT_INFO)) {
                                mPaymentDetails= new ArrayList<>();
                            } else if (name.equals(PaymentDetails.XML_TAG_PAYMENT_DETAILS)) {
                                Log.e(TAG, "XML_TAG_PAYMENT_DETAILS  :: " + name);
                                // paymentDetails elements are expected inside paymentInfo, because
                                // the list they are appended to is created only on that tag.
                                paymentDetails = new PaymentDetails();
                                // PaymentDetails.fromXML builds and returns a fresh PaymentDetails
                                // instead of filling its receiver, so the instance created above
                                // only serves as the receiver; a null result from a failed nested
                                // parse is appended as is.
                                paymentDetails = (PaymentDetails) paymentDetails.fromXML(parser, null);
                                mPaymentDetails.add(paymentDetails);
                            }
                            break;
                        case XmlPullParser.TEXT:
                            text = parser.getText();
                            break;
                        default:
                            break;
                    }
                    eventType = parser.next();
                }
            } catch (final XmlPullParserException e) {
                Log.e(TAG, "Caught error while parsing!", e);
            } catch (final IOException e) {
                Log.e(TAG, "Caught error while parsing!", e);
            }
        } catch (final XmlPullParserException e) {
            Log.e(TAG, "Unable to initialize xml parser");
            success = false;
        }

        return success;
    }

    /**
     * Returns null when the parser is null, when the raw text is null or empty (TextUtils.isEmpty
     * covers both), or when setFromXML reports that the parser could not take the input; otherwise
     * returns this instance with the parsed header and payment details.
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
     * Returns true as soon as one PaymentDetails has activeFlag "ACTIVE" and holds a payment of
     * type "RECURRING", both ignoring case; equalsIgnoreCase returns false for a null flag or
     * type, so missing values never match. For example, details with activeFlag "active" and
     * payments of type "ONE_TIME" and "recurring" give true, while the same payments under
     * activeFlag "INACTIVE" give false.
     */
    public boolean getAutoPaymentStatus(){
        if(mPaymentDetails != null) {
            for (PaymentDetails paymentDetails : mPaymentDetails) {
                if(paymentDetails != null && ACTIVE_FLAG_VALUE.equalsIgnoreCase(paymentDetails.getActiveFlag())){
                    // Any PaymentDetails built from a paymentDetails start tag has a non-null list
                    // here, because that tag creates the list.
                    List<PaymentInfo> paymentList = paymentDetails.getPayments();
                    for (PaymentInfo paymentInfo : paymentList) {
                        if(PAYMENT_TYPE_VALUE.equalsIgnoreCase(paymentInfo.getType()))
                            return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Serialising this response is not supported; the call always throws
     * UnsupportedOperationException.
     */
    public String toXML(XmlSerializer serializer) {
        throw new UnsupportedOperationException();
    }

    /**
     * One paymentDetails element: the text of its activeFlag child and the payment entries inside
     * it.
     */
    public static class PaymentDetails implements ApiModelInterface{
        private static final String TAG = PaymentDetails.class.getCanonicalName();
        private static final String XML_TAG_ACTIVE_FLAG = "activeFlag";
        private static final String XML_TAG_PAYMENT_DETAILS = "paymentDetails";
        private static final String XML_TAG_PAYMENT = "payment";
        /**
         * Null until the paymentDetails start tag is parsed, then a list that grows by one entry
         * per payment element.
         */
        private List<PaymentInfo> mPayments;
        private String activeFlag;

        public PaymentDetails() {
            mPayments=null;
        }

        /**
         * Must be called with the parser on the opening paymentDetails tag, since that tag creates
         * the payments list that later entries are added to. Reads up to the matching closing tag
         * and returns a new PaymentDetails, leaving the receiver untouched. Returns null for a
         * null parser or on a parse or I/O error; rawResponse is not used.
         */
        @Override
        public Object fromXML(XmlPullParser parser, String rawResponse) {
            // Negative parameter checking
            if (parser == null) {
                Log.w(TAG, "Warning! fromXML was called with null parser");
                return null;
            }
            PaymentDetails paymentDetails = new PaymentDetails();
            PaymentInfo paymentInfo = null;
            try {
                // text keeps the most recent TEXT event, so when an end tag arrives it holds the
                // content that came just before that tag.
                String text = null;
                boolean end = false;
                int eventType = parser.getEventType();
                while (eventType!=XmlPullParser.END_DOCUMENT && !end) {
                    String name = parser.getName();
                    switch (eventType) {
                        case XmlPullParser.START_TAG:
                            if (name.equals(XML_TAG_PAYMENT_DETAILS)) {
                                paymentDetails.setPayments(new ArrayList<PaymentInfo>());
                            } else if (name.equals(XML_TAG_PAYMENT) ) {
                                Log.e(TAG, "XML_TAG_PAYMENT  :: " + name);
                                paymentInfo = new PaymentInfo();
                                // PaymentInfo.fromXML stops on the closing payment tag, and the
                                // next() at the bottom of this loop moves past it.
                                paymentDetails.mPayments.add(paymentInfo.fromXML(parser, null));
                            }
                            break;
                        case XmlPullParser.TEXT:
                            text = parser.getText();
                            break;
                        // An activeFlag closing tag takes the text seen just before it; closing
                        // tags inside a payment entry are consumed by PaymentInfo.fromXML and
                        // never reach this switch.
                        case XmlPullParser.END_TAG:
                            if (name.equals(XML_TAG_PAYMENT_DETAILS)) {
                                // Leave the parser on the closing tag; the caller moves past it
                                end = true;
                                continue;
                            }
                            else if (name.equals(XML_TAG_ACTIVE_FLAG)) paymentDetails.setActiveFlag(text);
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
            return paymentDetails;
        }

        public String toXML(XmlSerializer serializer) {
            throw new UnsupportedOperationException();
        }

        public String getActiveFlag() {
            return activeFlag;
        }

        public List<PaymentInfo> getPayments() {
            return mPayments;
        }

        public void setActiveFlag(String activeFlag) {
            this.activeFlag = activeFlag;
        }

        public void setPayments(List<PaymentInfo> payments) {
            this.mPayments = payments;
        }

    }

    /**
     * One payment element's fields, read from its child elements and able to travel through a
     * Parcel.
     */
    public static class PaymentInfo implements ApiModelInterface , Parcelable{
        private static final String XML_TAG_PAYMENT_INFO = "payment";
        private static final String XML_TAG_AMOUNT = "amount";
        private static final String XML_TAG_FREQUENCY = "frequency";
        private static final String XML_TAG_FSA_INDICATOR = "fsaIndicator";
        private static final String XML_TAG_METHOD = "method";
        private static final String XML_TAG_MOP_TYPE = "mopType";
        private static final String XML_TAG_TYPE = "type";
        private static final String TAG = PaymentInfo.class.getCanonicalName();
        private String method = null;
        private String mopType =null;
        private String type =null;
        private String frequency =null;
        private String amount =null;
        private boolean fsaIndicator =false;

        /**
         * Must be called with the parser on the opening payment tag, since that tag creates the
         * object the child values are written into. Each child takes the text seen just before its
         * closing tag. fsaIndicator goes through Boolean.parseBoolean, so only "true" in any
         * letter case gives true and anything else, null included, gives false. Returns null for a
         * null parser or on a parse or I/O error.
         */
        @Override
        public PaymentInfo fromXML(XmlPullParser parser, String rawResponse) {
            // Negative parameter checking
            if (parser == null) {
                Log.w(TAG, "Warning! fromXML was called with null parser");
                return null;
            }
            PaymentInfo paymentInfo = null;
            try {
                String text = null;
                boolean end = false;
                int eventType = parser.getEventType();
                while (eventType!=XmlPullParser.END_DOCUMENT && !end) {
                    String name = parser.getName();
                    switch (eventType) {
                        case XmlPullParser.START_TAG:
                            if (name.equals(XML_TAG_PAYMENT_INFO)) {
                                paymentInfo = new PaymentInfo();
                            }
                            break;
                        case XmlPullParser.TEXT:
                            text = parser.getText();
                            break;
                        case XmlPullParser.END_TAG:
                            if (name.equals(XML_TAG_PAYMENT_INFO)) {
                                // Leave the parser on the closing tag; the caller moves past it
                                end = true;
                                continue;
                            }
                            else if (name.equals(XML_TAG_METHOD)) paymentInfo.setMethod(text);
                            else if (name.equals(XML_TAG_FREQUENCY)) paymentInfo.setFrequency(text);
                            else if (name.equals(XML_TAG_MOP_TYPE)) paymentInfo.setMopType(text);
                            else if (name.equals(XML_TAG_TYPE)) paymentInfo.setType(text);
                            else if (name.equals(XML_TAG_FSA_INDICATOR)) paymentInfo.setFsaIndicator(Boolean.parseBoolean(text));
                            else if (name.equals(XML_TAG_AMOUNT)) paymentInfo.setAmount(text);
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
            return paymentInfo;
        }

        public String toXML(XmlSerializer serializer) {
            throw new UnsupportedOperationException();
        }

        public String getAmount() {
            return amount;
        }

        public String getFrequency() {
            return frequency;
        }

        public String getMethod() {
            return method;
        }

        public String getMopType() {
            return mopType;
        }

        public String getType() {
            return type;
        }

        public boolean isFsaIndicator() {
            return fsaIndicator;
        }

        public void setAmount(String amount) {
            this.amount = amount;
        }

        public void setFrequency(String frequency) {
            this.frequency = frequency;
        }

        public void setFsaIndicator(boolean fsaIndicator) {
            this.fsaIndicator = fsaIndicator;
        }

        public void setMethod(String method) {
            this.method = method;
        }

        public void setMopType(String mopType) {
            this.mopType = mopType;
        }

        public void setType(String type) {
            this.type = type;
        }
        /**
         * No file descriptors or other special objects are written, so no content flags are
         * reported.
         */
        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * The write order must match the read order in the PaymentInfo(Parcel) constructor:
         * method, mopType, type, frequency, amount, fsaIndicator. writeValue records each value's
         * type, so null strings survive the round trip.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeValue(method);
            dest.writeValue(mopType);
            dest.writeValue(type);
            dest.writeValue(frequency);
            dest.writeValue(amount);
            dest.writeValue(fsaIndicator);
        }

        public PaymentInfo() {
        }

        /**
         * Reads the six values back in the order writeToParcel wrote them; changing the order on
         * only one side would put values into the wrong fields.
         */
        public PaymentInfo(Parcel in) {
            this.method = (String) in.readValue(String.class.getClassLoader());
            this.mopType = (String) in.readValue(String.class.getClassLoader());
            this.type = (String) in.readValue(String.class.getClassLoader());
            this.frequency = (String) in.readValue(String.class.getClassLoader());
            this.amount = (String) in.readValue(String.class.getClassLoader());
            this.fsaIndicator = (Boolean) in.readValue(String.class.getClassLoader());
        }

        /**
         * Lets Android rebuild PaymentInfo objects and arrays from a Parcel, as the Parcelable
         * contract requires.
         */
        public static final Parcelable.Creator<PaymentInfo> CREATOR = new Parcelable.Creator<PaymentInfo>() {
            public PaymentInfo createFromParcel(Parcel source) {
                return new PaymentInfo(source);
            }

            public PaymentInfo[] newArray(int size) {
                return new PaymentInfo[size];
            }
        };
    }

}
