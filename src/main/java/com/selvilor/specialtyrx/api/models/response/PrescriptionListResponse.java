/*
 * Parses a prescription-history XML response into a sorted list of RxDetails items, each of which
 * may carry a TrackingInfo with shipping and ship-to store or address data. fromXML keeps the raw
 * string and hands it to setFromXML, a pull-parser loop that creates the list at the rxHistory tag
 * and passes each rxDetails start tag to RxDetails.fromXML. RxDetails.fromXML in turn passes a
 * shippingInfo start tag to TrackingInfo.fromXML. All three read from one shared parser, and each
 * nested reader stops on its own closing tag so that its caller's next() moves past it. After
 * parsing, null entries are dropped and the list is sorted: ready-for-refill first, then
 * non-excluded, then by fill status, then newest fill date. RxDetails and TrackingInfo are
 * Parcelable, so in each class the write order and the read order must stay in step.
 */
package com.selvilor.specialtyrx.api.models.response;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import com.selvilor.specialtyrx.PickupStatus;
import com.selvilor.specialtyrx.RefillStatus;
import com.selvilor.specialtyrx.api.interfaces.ApiModelInterface;

import app.reminder.Prescription;
import app.support.DateUtils3;

import java.io.IOException;
import java.io.StringReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * Holds the parsed item list and the count the server reports as ready for refill. The parsed
 * header goes into mHeader, which is inherited rather than declared here.
 */
public class PrescriptionListResponse extends BaseResponse implements ApiModelInterface {
    public static final String TAG = PrescriptionListResponse.class.getName();

    // XML tag/attr names
    public static final String  XML_TAG_READY_FOR_REFILL_COUNT  = "readyForRefillCount";
    /**
     * The start tag of this element creates a fresh list, replacing any list built earlier.
     */
    public static final String  XML_TAG_RX_HISTORY      = "rxHistory";

    /**
     * Stays 0 when the tag is absent or its text is not a plain integer.
     */
    private int                 mReadyForRefillCount;
    /**
     * Stays null until an rxHistory start tag is seen, or until setRxHistory is called.
     */
    private List<RxDetails>     rxHistory               = null;

    /**
     * Holds the XML string from the last fromXML call that passed its argument checks.
     */
    private String              rawResponse             = null;

    /**
     * Walks every event of the document from the start. It returns false only when the parser
     * cannot take the reader. An XmlPullParserException or IOException during reading is caught;
     * the items read so far are kept, still cleaned and sorted, and the method then returns true.
     */
    private boolean setFromXML(XmlPullParser xmlPull, StringReader sr) {
        try {
            xmlPull.setInput(sr);
        } catch (XmlPullParserException e1) {
            Log.e(TAG, "Unable to initialize xml parser");
            // On this path the list is whatever it was before, so for a new object it is null and
            // cleanAndSortRxList does nothing.
            cleanAndSortRxList(RxDetails.COMPARATOR_READY_THEN_EXCLUDED_THEN_STATUS_THEN_REFILL_DATE_DESC);
            return false;
        }

        int eventType = 0;
        String name = null;
        // Holds the most recent TEXT event. It is not cleared at start tags, so the value used at
        // the readyForRefillCount end tag is the last text seen before that tag closes.
        String text = null;
        try {
            eventType = xmlPull.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                name = xmlPull.getName();
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if (name.equals("header")) {
                            // The inherited mHeader field receives whatever Header.fromXML builds
                            // from the current position.
                            mHeader = Header.fromXML(xmlPull);

                        } else if (name.equals(XML_TAG_RX_HISTORY)) {
                            // rxDetails items are added to the list made here, so in the XML the
                            // rxHistory start tag has to come before them.
                            rxHistory = new ArrayList<RxDetails>();

                        } else if (name.equals(RxDetails.XML_TAG_NAME)) {
                            // RxDetails.fromXML returns a new instance, or null on a parse error.
                            // A null is added as is and is removed later by cleanAndSortRxList.
                            RxDetails rxd = new RxDetails().fromXML(xmlPull, null);
                            rxHistory.add(rxd);

                        } else if (name.equals("response") ||
                                   name.equals("details") ||
                                   name.equals(XML_TAG_READY_FOR_REFILL_COUNT)) {
                            // do nothing for these tags

                        } else {
                            // Tags not listed above are handed to skip. The three container tags
                            // are left open instead, so this loop still visits their children.
                            skip(xmlPull);
                        }
                        break;

                    case XmlPullParser.TEXT:
                        // Any TEXT event is kept here, including whitespace between tags.
                        text = xmlPull.getText();
                        break;

                    case XmlPullParser.END_TAG:
                        if (name.equals(XML_TAG_READY_FOR_REFILL_COUNT)) {
                            try {
                                // Integer.parseInt does not trim or accept a null, so "3" gives 3,
                                // while " 3", "3.0" or null text all fall to the catch and give 0.
                                mReadyForRefillCount = Integer.parseInt(text);
                            } catch (NumberFormatException nfe) {
                                mReadyForRefillCount = 0;
                            }
                        }
                        break;

                    default:
                        // do nothing
                }

                // Advances one event. The nested fromXML calls leave the parser on their own
                // closing tag, and this next() is what moves past it.
                eventType = xmlPull.next();
            }

        } catch (XmlPullParserException e) {
            Log.e(TAG, "Caught error while parsing!", e);

        } catch (IOException e) {
            // caught exception reading token
        }

        //----------------------------------------------------------------------------------------//
        // sort: ready for refill, then excluded, then fill status, then refill date, descending
        //----------------------------------------------------------------------------------------//
        cleanAndSortRxList(RxDetails.COMPARATOR_READY_THEN_EXCLUDED_THEN_STATUS_THEN_REFILL_DATE_DESC);
        return true;
    }

    /**
     * Removes null entries in place, then sorts with c, so every comparator here sees only
     * non-null items from parsing. It does nothing when the list is null or empty.
     */
    public void cleanAndSortRxList(Comparator<RxDetails> c) {
        if (rxHistory != null && !rxHistory.isEmpty()) {
            // Walking from the end keeps the indices of unvisited items valid after a removal. For
            // example, with [a, null, b] the loop first checks index 2, then removes index 1, and
            // a at index 0 never moves.
            for (int i=rxHistory.size()-1 ; i >= 0 ; --i) {
                if (rxHistory.get(i) == null) {
                    rxHistory.remove(i);
                }
            }

            // Collections.sort is stable, so items the comparator ranks equal keep their parsed
            // order.
            Collections.sort(rxHistory, c);
        }
    }

    //############################################################################################//
    //                                                                                            //
    //  Parsing logic                                                                             //
    //                                                                                            //
    //############################################################################################//

    @Override
    public Object fromXML(XmlPullParser xmlPull, String xml) {
        // TextUtils.isEmpty is true for both null and "", so an empty response never reaches the
        // parser.
        if (xmlPull == null || TextUtils.isEmpty(xml)) {
            Log.w(TAG, "Warning! fromXML was called with at least one empty parameter");
            return null;
        }
        rawResponse = xml;
        // The parser reads from this reader built on the stored copy, not from the parameter.
        StringReader sr = new StringReader(rawResponse);

        // On success the same object is returned, filled in, so callers can chain on the result.
        boolean success = setFromXML(xmlPull, sr);
        if (success) {
            return this;
        }
        return null;
    }

    public String toXML(XmlSerializer xmlSerializer) {
        return null;
    }

    /** Number of RxDetails objects with RefillStatus == READY_FOR_REFILL */
    public int getNumberReadyForRefill() {
        // Counts items locally from each item's uiDisplaySection, so the result can differ from
        // the server's getReadyForRefillCount. Each element is dereferenced, so the list must hold
        // no nulls, which cleanAndSortRxList ensures after parsing.
        int nReady = 0;
        if (rxHistory != null && !rxHistory.isEmpty()) {
            for (RxDetails rx : rxHistory) {
                if (rx.isReadyForRefill()) {
                    ++nReady;
                }
            }
        }
        return nReady;
    }
    
    /** Getter for server returned number of items ready for refill value */
    public int getReadyForRefillCount() {
    	// Returns the value parsed from the readyForRefillCount element, or 0 as described for
    	// mReadyForRefillCount.
    	return mReadyForRefillCount;
    }

    //############################################################################################//
    //                                                                                            //
    //  Nested classes                                                                            //
    //                                                                                            //
    //############################################################################################//

    public static class RxDetails implements ApiModelInterface, Parcelable {
        /**
         * Pattern used by parseApiDate for all three date fields.
         */
        public static final String  API_DATE_FORMAT_STRING          = "yyyy-MM-dd";

        /**
         * The start tag of this element begins one item, and its end tag ends RxDetails.fromXML.
         */
        public static final String  XML_TAG_NAME                    = "rxDetails";
        public static final String  XML_TAG_AVAILABLE_REFILLS       = "availableRefills";
        public static final String  XML_TAG_DAYS_SUPPLY             = "daysSupply";
        public static final String  XML_TAG_DISPENSED_DRUG_NDC      = "dispensedDrugNDC";
        public static final String  XML_TAG_DOSAGE_FORM             = "dosageForm";
        public static final String  XML_TAG_DRUG_NAME               = "drugName";
        public static final String  XML_TAG_DRUG_STRENGTH           = "drugStrength";
        public static final String  XML_TAG_EXCLUDED_DRUG_INDICATOR = "excludedDrugIndicator";
        /**
         * A second spelling of the excluded-drug tag, also accepted. Both set
         * excludedDrugIndicator, and whichever closes last in an item wins.
         */
        public static final String  XML_TAG_EXCULDED_DRUG_INDICATOR = "exculdedDrugIndicator";
        public static final String  XML_TAG_PATIENT_PAY_AMOUNT      = "patientPayAmount";
        public static final String  XML_TAG_PRESCRIBER_FIRST_NAME   = "prescriberFirstName";
        public static final String  XML_TAG_PRESCRIBER_LAST_NAME    = "prescriberLastName";
        public static final String  XML_TAG_PRESCRIBER_PHONE        = "prescriberPhone";
        public static final String  XML_TAG_RX_EXPIRATION_DATE      = "rxExpirationDate";
        public static final String  XML_TAG_RX_ISSUE_DATE           = "rxIssueDate";
        public static final String  XML_TAG_RX_LAST_FILLED_DATE     = "rxLastFilledDate";
        public static final String  XML_TAG_RX_NUMBER               = "rxNumber";
        public static final String  XML_TAG_RX_STATUS               = "rxStatus";
        public static final String  XML_TAG_SHIPPING_INFO           = "shippingInfo";
        public static final String  XML_TAG_UI_DISPLAY_SECTION      = "UIDisplaySection";
        public static final String  XML_TAG_FILL_STATUS             = "fillStatus";

        /**
         * isExcludedDrug compares this ignoring case; COMPARATOR_EXCLUDED compares the literal "Y"
         * exactly.
         */
        public static final String  XML_TEXT_IS_EXCLUDED_DRUG       = "Y";

        //----------------------------------------------------------------------------------------//
        // private data
        //----------------------------------------------------------------------------------------//

        private String              rxNumber                        = null;
        /**
         * The three date fields are kept as the raw server text and turned into a Date only when a
         * getter asks for one.
         */
        private String              rxIssueDate                     = null;
        private String              rxExpirationDate                = null;
        private String              rxLastFilledDate                = null;
        /**
         * The int fields are filled through parseIntOrZero, so a missing or non-numeric value
         * leaves 0.
         */
        private int                 availableRefills                = 0;
        private String              rxStatus                        = null;
        private int                 daysSupply                      = 0;
        private String              drugName                        = null;
        private String              drugStrength                    = null;
        private String              dosageForm                      = null;
        private String              dispensedDrugNDC                = null;
        private String              patientPayAmount                = null;
        private String              prescriberFirstName             = null;
        private String              prescriberLastName              = null;
        private String              prescriberPhone                 = null;
        private String              fillStatus                      = null;
        private String              excludedDrugIndicator           = null;
        /**
         * This label, and not rxStatus or fillStatus, decides isReadyForRefill.
         */
        private String              uiDisplaySection                = null;

        /**
         * Stays null when the item has no shippingInfo element or when TrackingInfo.fromXML
         * returns null for it.
         */
        private TrackingInfo        trackingInfo                    = null;

        //----------------------------------------------------------------------------------------//
        // Public API
        //----------------------------------------------------------------------------------------//

        public int getAvailableRefills() {
            return availableRefills;
        }
        public int getDaysSupply() {
            return daysSupply;
        }
        public String getDosageForm() {
            return dosageForm;
        }
        public String getDrugName() {
            return drugName;
        }
        public String getExcludedDrugIndicator() {
            return excludedDrugIndicator;
        }
        public String getFillStatus() {
            return fillStatus;
        }
        public String getPrescriberFirstName() {
            return prescriberFirstName;
        }
        public String getPrescriberLastName() {
            return prescriberLastName;
        }
        public String getPrescriberPhone() {
            return prescriberPhone;
        }
        public Date getRxExpirationDateAsDate() {
            // The text is parsed again on every call, so each call returns a new Date, or null
            // when parseApiDate fails.
            return parseApiDate(rxExpirationDate);
        }
        public Date getRxIssueDateAsDate() {
            return parseApiDate(rxIssueDate);
        }
        public Date getRxLastFilledDateAsDate() {
            return parseApiDate(rxLastFilledDate);
        }
        public String getRxNumber() {
            return rxNumber;
        }

        public TrackingInfo getTrackingInfo() {
            return trackingInfo;
        }

        public String getUiDisplaySection() {
            return uiDisplaySection;
        }

        public boolean isExcludedDrug() {
            // Called on the constant, so a null indicator gives false; "Y" and "y" both give true.
            return XML_TEXT_IS_EXCLUDED_DRUG.equalsIgnoreCase(excludedDrugIndicator);
        }

        public boolean isReadyForRefill() {
            // The label is mapped through RefillStatus.fromLabel on each call.
            RefillStatus refillStatus = RefillStatus.fromLabel(uiDisplaySection);
            // Calling equals on the constant keeps this false, rather than throwing, if fromLabel
            // yields null.
            return RefillStatus.READY_FOR_REFILL.equals(refillStatus);
        }

        //----------------------------------------------------------------------------------------//
        // Utils
        //----------------------------------------------------------------------------------------//

        public Date parseApiDate(String date) {
            // A new formatter is built on each call, so no formatter state is shared between calls
            // or threads. Locale.US keeps parsing of the numeric pattern independent of the device
            // locale.
            SimpleDateFormat sdf = new SimpleDateFormat(API_DATE_FORMAT_STRING, Locale.US);
            try {
                return DateUtils3.parseDate(sdf, date);

            } catch (ParseException e) {
                // A ParseException is logged and the method falls through to return null.
                Log.e(TAG, String.valueOf(e), e);
            }
            return null;
        }

        /**
         * Integer.parseInt throws NumberFormatException for null as well as for malformed text, so
         * both map to 0. For example, "30" gives 30, while "30 days" and " 30" give 0.
         */
        private static int parseIntOrZero(String value) {
            try {
                return Integer.parseInt(value);
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        //----------------------------------------------------------------------------------------//
        // Setters
        //----------------------------------------------------------------------------------------//

        public void setAvailableRefills(int availableRefills) {
            this.availableRefills = availableRefills;
        }
        public void setDaysSupply(int daysSupply) {
            this.daysSupply = daysSupply;
        }
        public void setDispensedDrugNDC(String dispensedDrugNDC) {
            this.dispensedDrugNDC = dispensedDrugNDC;
        }
        public void setDosageForm(String dosageForm) {
            this.dosageForm = dosageForm;
        }
        public void setDrugName(String drugName) {
            this.drugName = drugName;
        }
        public void setDrugStrength(String drugStrength) {
            this.drugStrength = drugStrength;
        }
        public void setExcludedDrugIndicator(String excludedDrugIndicator) {
            this.excludedDrugIndicator = excludedDrugIndicator;
        }
        public void setFillStatus(String fillStatus) {
            this.fillStatus = fillStatus;
        }
        public void setPatientPayAmount(String patientPayAmount) {
            this.patientPayAmount = patientPayAmount;
        }
        public void setPrescriberFirstName(String prescriberFirstName) {
            this.prescriberFirstName = prescriberFirstName;
        }
        public void setPrescriberLastName(String prescriberLastName) {
            this.prescriberLastName = prescriberLastName;
        }
        public void setPrescriberPhone(String prescriberPhone) {
            this.prescriberPhone = prescriberPhone;
        }
        public void setRxExpirationDate(String rxExpirationDate) {
            this.rxExpirationDate = rxExpirationDate;
        }
        public void setRxIssueDate(String rxIssueDate) {
            this.rxIssueDate = rxIssueDate;
        }
        public void setRxLastFilledDate(String rxLastFilledDate) {
            this.rxLastFilledDate = rxLastFilledDate;
        }
        public void setRxNumber(String rxNumber) {
            this.rxNumber = rxNumber;
        }
        public void setRxStatus(String rxStatus) {
            this.rxStatus = rxStatus;
        }

        public void setTrackingInfo(TrackingInfo trackingInfo) {
            this.trackingInfo = trackingInfo;
        }

        public void setUiDisplaySection(String uiDisplaySection) {
            this.uiDisplaySection = uiDisplaySection;
        }

        //----------------------------------------------------------------------------------------//
        // custom comparators
        //----------------------------------------------------------------------------------------//

        public static final Comparator<RxDetails> COMPARATOR_ALPHABETICAL_ASCENDING = new Comparator<RxDetails>() {
            // Orders by drug name, case-sensitively, with a null item or a null name placed before
            // any non-null one.
            @Override
            public int compare(RxDetails lhs, RxDetails rhs) {
                // edge cases
                if (lhs == rhs) {
                    return 0;
                }
                if (lhs == null) {
                    // A null lhs against a non-null rhs gives -1, so null items sort to the front.
                    return -1;
                } else if (rhs == null) {
                    return 1;
                }

                // drug name (asc)
                String lhsDN = lhs.getDrugName();
                String rhsDN = rhs.getDrugName();

                if (lhsDN == null && rhsDN == null) {
                    return 0;
                }

                if (lhsDN != null && rhsDN != null) {
                    // String.compareTo orders by UTF-16 code units, so uppercase comes before
                    // lowercase: "Zinc" sorts before "aspirin".
                    return lhsDN.compareTo(rhsDN);
                } else {
                    // one of the two is null -- the null item sorts first
                    return lhsDN != null ? 1 : -1;
                }
            }
        };

        /**
         * Orders items by their fillStatus text mapped through PickupStatus.fromLabel, with a null
         * item placed first.
         */
        public static final Comparator<RxDetails> COMPARATOR_FILL_STATUS = new Comparator<RxDetails>() {
            public int compare(RxDetails lhs, RxDetails rhs) {

                if (lhs == rhs) {
                    return 0;
                }
                // null check
                if (lhs == null || rhs == null) {
                    // Reached only when exactly one side is null, because the identity check above
                    // caught both being null. A non-null lhs gives 1, so the null side sorts
                    // first.
                    return lhs != null ? 1 : -1;
                }

                // now compare fill status
                PickupStatus lStatus = PickupStatus.fromLabel(lhs.getFillStatus());
                PickupStatus rStatus = PickupStatus.fromLabel(rhs.getFillStatus());

                // The relative order of the mapped statuses is the natural order PickupStatus
                // defines, so both labels must map to a non-null status here.
                return lStatus.compareTo(rStatus);
            }
        };

        /**
         * Orders by last-filled date, oldest first. A null item, or an item whose date is missing
         * or unparseable, sorts before dated ones.
         */
        public static final Comparator<RxDetails> COMPARATOR_LAST_REFILL_DATE_ASCENDING = new Comparator<RxDetails>() {
            @Override
            public int compare(RxDetails lhs, RxDetails rhs) {
                // edge cases
                if (lhs == rhs) {
                    return 0;
                }
                if (lhs == null) {
                    return -1;
                } else if (rhs == null) {
                    return 1;
                }

                // last refill date (asc)
                Date lhsRD = lhs.getRxLastFilledDateAsDate();
                // Each call reparses the stored text, so sorting a long list parses dates many
                // times.
                Date rhsRD = rhs.getRxLastFilledDateAsDate();

                if (lhsRD == null && rhsRD == null) {
                    return 0;
                }
                if (lhsRD != null && rhsRD != null) {
                    // Date.compareTo returns only -1, 0 or 1, which keeps the negation in the
                    // descending comparator in range.
                    return lhsRD.compareTo(rhsRD);
                } else {
                    // one of the two is null -- the null item sorts first
                    return lhsRD != null ? 1 : -1;
                }
            }
        };

        /**
         * Newest fill date first. Because the ascending result is negated, undated items and null
         * items move to the end here.
         */
        public static final Comparator<RxDetails> COMPARATOR_LAST_REFILL_DATE_DESCENDING = new Comparator<RxDetails>() {
            @Override
            public int compare(RxDetails lhs, RxDetails rhs) {
                // The inner result is always -1, 0 or 1, so negating it cannot overflow. For
                // example, an earlier date against a later one gives -1 ascending, which becomes 1
                // here, placing the later date first.
                return 0 - COMPARATOR_LAST_REFILL_DATE_ASCENDING.compare(lhs, rhs);
            }
        };

        /**
         * Puts items that are ready for refill ahead of the rest. Two ready items, or two
         * not-ready items, compare equal.
         */
        public static final Comparator<RxDetails> COMPARATOR_READY_FOR_REFILL = new Comparator<RxDetails>() {
            public int compare(RxDetails lhs, RxDetails rhs) {
                if (lhs == rhs) {
                    return 0;
                }

                // null check
                if (lhs == null || rhs == null) {
                    // Reached only when exactly one side is null. The null side gets the lower
                    // position.
                    return lhs != null ? 1 : -1;
                }

                boolean lReady = lhs.isReadyForRefill();
                boolean rReady = rhs.isReadyForRefill();

                // XOR is true only when exactly one side is ready. For example, lhs ready and rhs
                // not gives -1, so lhs sorts first.
                if (lReady ^ rReady) {
                    return lReady ? -1 : 1;
                }

                return 0;
            }
        };

        /**
         * Puts excluded drugs after non-excluded ones, with a null item first.
         */
        public static final Comparator<RxDetails> COMPARATOR_EXCLUDED = new Comparator<RxDetails>() {
            public int compare(RxDetails lhs, RxDetails rhs) {
                if (lhs == rhs) {
                    return 0;
                }

                // null check
                if (lhs == null || rhs == null) {
                    return lhs != null ? 1 : -1;
                }

                // Only the exact string "Y" counts as excluded here; a lowercase "y" or a null
                // indicator counts as not excluded.
                boolean lEx = lhs.getExcludedDrugIndicator() != null && "Y".equals(lhs.getExcludedDrugIndicator());
                boolean rEx = rhs.getExcludedDrugIndicator() != null && "Y".equals(rhs.getExcludedDrugIndicator());

                if (lEx ^ rEx) {
                    // The reverse sign of the ready comparator: an excluded lhs against a
                    // non-excluded rhs gives 1, moving the excluded item later.
                    return lEx ? 1 : -1;
                }

                return 0;
            }
        };

        //----------------------------------------------------------------------------------------//
        // custom chained comparators
        //----------------------------------------------------------------------------------------//

        public static final Comparator<RxDetails> COMPARATOR_ALPHABETICAL_ASC_THEN_REFILL_DATE_DESC = new Comparator<RxDetails>() {
            // Drug name ascending, with ties broken by newest fill date. Items with the same name
            // therefore list their latest fill first.
            @Override
            public int compare(RxDetails lhs, RxDetails rhs) {
                // edge cases
                if (lhs == rhs) {
                    return 0;
                }

                // drug name (asc)
                int ret = COMPARATOR_ALPHABETICAL_ASCENDING.compare(lhs, rhs);
                if (ret != 0) {
                    return ret;
                }

                // last refill date (desc)
                return COMPARATOR_LAST_REFILL_DATE_DESCENDING.compare(lhs, rhs);
            }
        };

        /**
         * The order used after parsing. Each stage runs only when all earlier stages tie. For
         * example, two items that are both not ready, both not excluded and have the same fill
         * status end up ordered by fill date, with the later date first.
         */
        public static final Comparator<RxDetails> COMPARATOR_READY_THEN_EXCLUDED_THEN_STATUS_THEN_REFILL_DATE_DESC = new Comparator<RxDetails>() {
            public int compare(RxDetails lhs, RxDetails rhs) {
                if (lhs == rhs) {
                    return 0;
                }

                // check ready for refill
                int ret = COMPARATOR_READY_FOR_REFILL.compare(lhs, rhs);
                // A null item already gets a non-zero result from this first stage, so later
                // stages only ever see two non-null items.
                if (ret != 0) {
                    return ret;
                }

                // Second stage: among items with the same ready state, excluded drugs go after the
                // others.
                ret = COMPARATOR_EXCLUDED.compare(lhs, rhs);
                if (ret != 0) {
                    return ret;
                }

                // now compare fill status
                ret = COMPARATOR_FILL_STATUS.compare(lhs, rhs);
                // Third stage: the fill status order from PickupStatus decides among items that
                // tie on both earlier stages.
                if (ret != 0) {
                    return ret;
                }

                // last refill date descending
                return COMPARATOR_LAST_REFILL_DATE_DESCENDING.compare(lhs, rhs);
            }
        };

        /**
         * The same chain without the ready and excluded stages. Null handling comes from
         * COMPARATOR_FILL_STATUS, which puts a null item first.
         */
        public static final Comparator<RxDetails> COMPARATOR_FILL_STATUS_THEN_REFILL_DATE_DESC = new Comparator<RxDetails>() {
            public int compare(RxDetails lhs, RxDetails rhs) {
                if (lhs == rhs) {
                    return 0;
                }

                // now compare fill status
                int ret = COMPARATOR_FILL_STATUS.compare(lhs, rhs);
                if (ret != 0) {
                    return ret;
                }

                // last refill date descending
                return COMPARATOR_LAST_REFILL_DATE_DESCENDING.compare(lhs, rhs);
            }
        };

        //----------------------------------------------------------------------------------------//
        // static data
        //----------------------------------------------------------------------------------------//

        public static final Parcelable.Creator<RxDetails> CREATOR = new Parcelable.Creator<RxDetails>() {
            // The Android Parcelable mechanism rebuilds RxDetails instances from a Parcel through
            // this creator.
            @Override
            public RxDetails createFromParcel(Parcel in) {
                return new RxDetails(in);
            }

            @Override
            public RxDetails[] newArray(int size) {
                return new RxDetails[size];
            }
        };

        //----------------------------------------------------------------------------------------//
        // parcelable boilerplate
        //----------------------------------------------------------------------------------------//

        public RxDetails() {};
        /**
         * Reads fields in exactly the order writeToParcel writes them. Adding, removing or moving
         * a field in one method without doing the same in the other shifts every later value.
         */
        public RxDetails(Parcel in) {
            // The system class loader suffices for readValue because only String values, or nulls,
            // are written with writeValue here.
            ClassLoader cl = String.class.getClassLoader();
            rxNumber            = (String) in.readValue(cl);
            rxIssueDate         = (String) in.readValue(cl);
            rxExpirationDate    = (String) in.readValue(cl);
            rxLastFilledDate    = (String) in.readValue(cl);
            // The two int fields are written with writeInt, so they are read with readInt at the
            // same positions.
            availableRefills    = in.readInt();
            rxStatus            = (String) in.readValue(cl);
            daysSupply          = in.readInt();
            drugName            = (String) in.readValue(cl);
            drugStrength        = (String) in.readValue(cl);
            dosageForm          = (String) in.readValue(cl);
            dispensedDrugNDC    = (String) in.readValue(cl);
            patientPayAmount    = (String) in.readValue(cl);
            prescriberFirstName = (String) in.readValue(cl);
            prescriberLastName  = (String) in.readValue(cl);
            prescriberPhone     = (String) in.readValue(cl);
            fillStatus          = (String) in.readValue(cl);
            excludedDrugIndicator = (String) in.readValue(cl);
            uiDisplaySection    = (String) in.readValue(cl);
            // writeParcelable records a null marker when trackingInfo is null, and readParcelable
            // gives null back in that case.
            trackingInfo        = (TrackingInfo) in.readParcelable(TrackingInfo.class.getClassLoader());
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            // Strings go through writeValue, which also records null, so missing fields come back
            // as null rather than as empty strings.
            out.writeValue(rxNumber);
            out.writeValue(rxIssueDate);
            out.writeValue(rxExpirationDate);
            out.writeValue(rxLastFilledDate);
            out.writeInt(availableRefills);
            out.writeValue(rxStatus);
            out.writeInt(daysSupply);
            out.writeValue(drugName);
            out.writeValue(drugStrength);
            out.writeValue(dosageForm);
            out.writeValue(dispensedDrugNDC);
            out.writeValue(patientPayAmount);
            out.writeValue(prescriberFirstName);
            out.writeValue(prescriberLastName);
            out.writeValue(prescriberPhone);
            out.writeValue(fillStatus);
            out.writeValue(excludedDrugIndicator);
            out.writeValue(uiDisplaySection);
            out.writeParcelable(trackingInfo, flags);
        }

        //----------------------------------------------------------------------------------------//
        // xml boilerplate
        //----------------------------------------------------------------------------------------//

        public String toXML(XmlSerializer xmlSerializer) {
            return null;
        }

        @Override
        public RxDetails fromXML(XmlPullParser xmlPull, String xml) {
            if (xmlPull == null) {
                Log.w(TAG, "Warning! fromXML was called with null parser");
                return null;
            }

            int eventType  = 0;
            boolean done   = false;
            String name = null;
            String text = null;

            RxDetails rx;
            // A fresh instance is built, so a field whose tag is absent keeps its default of null
            // or 0.
            rx = new RxDetails();

            try {
                eventType = xmlPull.getEventType();
                // The done flag ends the loop on the item's own end tag without calling next()
                // again.
                while (eventType != XmlPullParser.END_DOCUMENT && !done){
                    name = xmlPull.getName();
                    switch (eventType) {
                        case XmlPullParser.START_TAG:
                            // Clearing the text at each start tag makes an empty element such as
                            // <drugName/> store null, instead of text left over from an earlier
                            // tag.
                            text = null;
                            if (name.equals(TrackingInfo.XML_TAG_SHIPPING_INFO)) {
                                // The nested reader consumes everything up to the shippingInfo end
                                // tag. Tags inside it, such as its address fields, are never seen
                                // by this loop.
                                rx.setTrackingInfo(new TrackingInfo().fromXML(xmlPull, null));
                            }
                            break;
                        case XmlPullParser.TEXT:
                            text = xmlPull.getText();
                            break;
                        case XmlPullParser.END_TAG:
                            if (name.equals(XML_TAG_NAME)) {
                                // The parser is left on this end tag, and the outer loop in
                                // setFromXML advances past it.
                                done = true;
                            } else if (name.equals(XML_TAG_RX_NUMBER)) {
                                rx.setRxNumber(text);
                            } else if (name.equals(XML_TAG_RX_ISSUE_DATE)) {
                                rx.setRxIssueDate(text);
                            } else if (name.equals(XML_TAG_RX_EXPIRATION_DATE)) {
                                rx.setRxExpirationDate(text);
                            } else if (name.equals(XML_TAG_RX_LAST_FILLED_DATE)) {
                                rx.setRxLastFilledDate(text);
                            } else if (name.equals(XML_TAG_AVAILABLE_REFILLS)) {
                                // A missing or non-integer value gives 0.
                                rx.setAvailableRefills(parseIntOrZero(text));
                            } else if (name.equals(XML_TAG_RX_STATUS)) {
                                rx.setRxStatus(text);
                            } else if (name.equals(XML_TAG_DAYS_SUPPLY)) {
                                rx.setDaysSupply(parseIntOrZero(text));
                            } else if (name.equals(XML_TAG_DRUG_NAME)) {
                                rx.setDrugName(text);
                            } else if (name.equals(XML_TAG_DRUG_STRENGTH)) {
                                rx.setDrugStrength(text);
                            } else if (name.equals(XML_TAG_DOSAGE_FORM)) {
                                rx.setDosageForm(text);
                            } else if (name.equals(XML_TAG_DISPENSED_DRUG_NDC)) {
                                rx.setDispensedDrugNDC(text);
                            } else if (name.equals(XML_TAG_PATIENT_PAY_AMOUNT)) {
                                rx.setPatientPayAmount(text);
                            } else if (name.equals(XML_TAG_PRESCRIBER_FIRST_NAME)) {
                                rx.setPrescriberFirstName(text);
                            } else if (name.equals(XML_TAG_PRESCRIBER_LAST_NAME)) {
                                rx.setPrescriberLastName(text);
                            } else if (name.equals(XML_TAG_PRESCRIBER_PHONE)) {
                                rx.setPrescriberPhone(text);
                            } else if (name.equals(XML_TAG_FILL_STATUS)) {
                                rx.setFillStatus(text);
                            } else if (name.equals(XML_TAG_EXCLUDED_DRUG_INDICATOR)) {
                                rx.setExcludedDrugIndicator(text);
                            } else if (name.equals(XML_TAG_EXCULDED_DRUG_INDICATOR)) {
                                // Handled the same way as the other spelling, so the later of the
                                // two tags in an item decides the value.
                                rx.setExcludedDrugIndicator(text);
                            } else if (name.equals(XML_TAG_UI_DISPLAY_SECTION)) {
                                rx.setUiDisplaySection(text);
                            }
                            break;
                        default:
                            // do nothing
                    }
                    // Advancing only while not done keeps the parser on the closing rxDetails tag
                    // for the caller.
                    if (!done) {
                        eventType = xmlPull.next();
                    }
                }

            } catch (XmlPullParserException e) {
                Log.e(TAG, "Caught error while parsing!", e);
                // A read error drops the whole item by returning null, which cleanAndSortRxList
                // later removes from the list.
                return null;

            } catch (IOException e) {
                Log.e(TAG, "Caught error while parsing!", e);
                return null;
            }
            // Returns the filled item, including a partly filled one if the document ended before
            // its end tag.
            return rx;
        }
    }

    /**
     * Shipping details for one item: carrier and tracking fields, the ship-to store number or
     * address, and a delivery type derived from the store number.
     */
    public static class TrackingInfo implements ApiModelInterface, Parcelable {
        public static final String XML_TAG_TRACKING_DETAILS   = "trackingDetails";
        public static final String XML_TAG_TRACKING_NUMBER    = "trackingNumber";
        public static final String XML_TAG_CARRIER_NAME       = "carrierName";
        public static final String XML_TAG_SHIPMENT_CARRIER_KEY = "shipmentCarrierKey";
        public static final String XML_TAG_TRACKING_URL       = "trackingUrl";
        public static final String XML_TAG_CARRIER_PHONE_NUMBER = "carrierPhoneNumber";
        public static final String XML_TAG_SHIPPING_INFO      = "shippingInfo";
        public static final String XML_TAG_SHIP_TO_STORE_NUMBER = "shipToStoreNumber";
        public static final String XML_TAG_SHIP_TO_ADDRESS_LINE_1 = "shipToAddressLine1";
        public static final String XML_TAG_SHIP_TO_ADDRESS_LINE_2 = "shipToAddressLine2";
        public static final String XML_TAG_SHIP_TO_CITY = "shipToCity";
        public static final String XML_TAG_SHIP_TO_ZIP = "shipToZip";
        public static final String XML_TAG_SHIP_TO_STATE = "shipToState";

        private String              trackingNumber                  = null;
        private String              carrierName                     = null;
        private String              shipmentCarrierKey              = null;
        private String              trackingUrl                     = null;
        private String              carrierPhoneNumber              = null;
        /**
         * Defaults to home delivery. It becomes STORE_PICKUP only when a non-empty
         * shipToStoreNumber is read.
         */
        private DeliveryType        deliveryType                    = DeliveryType.HOME_DELIVERY;

        private String shipToStoreNumber = null;
        private String shipToAddressLine1 = null;
        private String shipToAddressLine2 = null;
        private String shipToCity = null;
        private String shipToZip = null;
        private String shipToState = null;

        public String toXML(XmlSerializer xmlSerializer) {
            return null;
        }

        @Override
        public TrackingInfo fromXML(XmlPullParser xmlPull, String xml) {
            if (xmlPull == null) {
                Log.w(TAG, "Warning! TrackingInfo fromXML was called with null parser");
                return null;
            }

            int eventType = 0;
            // Any TEXT event, whitespace included, turns this false. It is used only at the
            // trackingDetails end tag.
            boolean isEmptyResponse = true;
            boolean done = false;
            String name = null;
            String text = null;
            // Stays null unless a trackingDetails, shipToStoreNumber or ship-to address start tag
            // is seen. A shippingInfo block with none of these yields a null TrackingInfo.
            TrackingInfo tkInfo = null;

            try {
                eventType = xmlPull.getEventType();
                while (eventType != XmlPullParser.END_DOCUMENT && !done) {
                    name = xmlPull.getName();
                    switch (eventType) {
                        case XmlPullParser.START_TAG:
                            text = null;
                            if (name.equals(XML_TAG_TRACKING_DETAILS)) {
                                // Every trackingDetails start tag replaces the holder. Any ship-to
                                // values read before it in the same block are dropped, so their
                                // tags must follow trackingDetails to be kept.
                                tkInfo = new TrackingInfo();
                            }
                            // Store and ship-to address details can arrive without a
                            // trackingDetails wrapper, so a holder is created here too. An
                            // existing holder is kept so fields already read are not lost.
                            if ((name.equals(XML_TAG_SHIP_TO_STORE_NUMBER)
                                    || name.equals(XML_TAG_SHIP_TO_ADDRESS_LINE_1)
                                    || name.equals(XML_TAG_SHIP_TO_ADDRESS_LINE_2)
                                    || name.equals(XML_TAG_SHIP_TO_CITY)
                                    || name.equals(XML_TAG_SHIP_TO_ZIP)
                                    || name.equals(XML_TAG_SHIP_TO_STATE)) && tkInfo == null) {
                                tkInfo = new TrackingInfo();
                            }
                            break;

                        case XmlPullParser.TEXT:
                            isEmptyResponse = false;
                            text = xmlPull.getText();
                            break;

                        case XmlPullParser.END_TAG:
                            if (name.equals(XML_TAG_TRACKING_DETAILS)) {
                                if (isEmptyResponse) {
                                    // If no text at all was seen before trackingDetails closed,
                                    // the tracking number is forced to null.
                                    tkInfo.setTrackingNumber(null);
                                }
                            } else if (name.equals(XML_TAG_TRACKING_NUMBER)) {
                                // The setters below write into the current holder, so each of
                                // these tags has to come after a tag that creates one.
                                tkInfo.setTrackingNumber(text);
                            } else if (name.equals(XML_TAG_CARRIER_NAME)) {
                                tkInfo.setCarrierName(text);
                            } else if (XML_TAG_SHIPMENT_CARRIER_KEY.equals(name)) {
                                tkInfo.setShipmentCarrierKey(text);
                            } else if (XML_TAG_TRACKING_URL.equals(name)) {
                                tkInfo.setTrackingUrl(text);
                            } else if (XML_TAG_CARRIER_PHONE_NUMBER.equals(name)) {
                                tkInfo.setCarrierPhoneNumber(text);
                            } else if (XML_TAG_SHIP_TO_STORE_NUMBER.equals(name)) {
                            	// TextUtils.isEmpty covers both null and "", so an empty store
                            	// number keeps home delivery and leaves shipToStoreNumber unset.
                            	if(TextUtils.isEmpty(text)){
                            		tkInfo.setDeliveryType(DeliveryType.HOME_DELIVERY);
                            	}else{
                            		// A non-empty store number switches the delivery type to store
                            		// pickup and records the number.
                            		tkInfo.setDeliveryType(DeliveryType.STORE_PICKUP);
                            		tkInfo.setShipToStoreNumber(text);
                            	}
                            }else if (XML_TAG_SHIP_TO_ADDRESS_LINE_1.equals(name)) {
                                tkInfo.setShipToAddressLine1(text);
                            } else if (XML_TAG_SHIP_TO_ADDRESS_LINE_2.equals(name)) {
                                tkInfo.setShipToAddressLine2(text);
                            } else if (XML_TAG_SHIP_TO_CITY.equals(name)) {
                                tkInfo.setShipToCity(text);
                            } else if (XML_TAG_SHIP_TO_ZIP.equals(name)) {
                                tkInfo.setShipToZip(text);
                            } else if (XML_TAG_SHIP_TO_STATE.equals(name)) {
                                tkInfo.setShipToState(text);
                            } else if (XML_TAG_SHIPPING_INFO.equals(name)) {
                                // Stops on the shippingInfo end tag without advancing, so the loop
                                // in RxDetails.fromXML moves past it with its own next().
                                done = true;
                            }
                            break;

                        default:
                            // do nothing
                    }

                    if (!done) {
                        eventType = xmlPull.next();
                    }
                }

            } catch (XmlPullParserException e) {
                Log.e(TAG, "Caught error while parsing!", e);
                return null;

            } catch (IOException e) {
                Log.e(TAG, "Caught error while parsing!", e);
                return null;
            }
            // Returns null when no tag in the block created a holder, so a shippingInfo element
            // with no recognized details gives a null trackingInfo.
            return tkInfo;
        }

        //------------------------------------------------------------------------------------//
        // Parcelable implementation
        //------------------------------------------------------------------------------------//

        public TrackingInfo() {};
        /**
         * Reads in exactly the order writeToParcel writes: five carrier fields, the delivery type,
         * then six ship-to fields.
         */
        public TrackingInfo(Parcel in) {
            ClassLoader cl = String.class.getClassLoader();
            trackingNumber = (String) in.readValue(cl);
            carrierName = (String) in.readValue(cl);
            shipmentCarrierKey = (String) in.readValue(cl);
            trackingUrl = (String) in.readValue(cl);
            carrierPhoneNumber = (String) in.readValue(cl);
            // The delivery type was written as a plain string holding the constant's name, so
            // valueOf maps it back to the constant.
            deliveryType = DeliveryType.valueOf(in.readString());
            
            shipToStoreNumber = (String) in.readValue(cl);
            shipToAddressLine1 = (String) in.readValue(cl);
            shipToAddressLine2 = (String) in.readValue(cl);
            shipToCity = (String) in.readValue(cl);
            shipToZip = (String) in.readValue(cl);
            shipToState = (String) in.readValue(cl);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            // Each change to the fields must be mirrored in the Parcel constructor at the same
            // position.
            out.writeValue(trackingNumber);
            out.writeValue(carrierName);
            out.writeValue(shipmentCarrierKey);
            out.writeValue(trackingUrl);
            out.writeValue(carrierPhoneNumber);
            // The constant's name is written, so that valueOf in the Parcel constructor can
            // restore it.
            out.writeString(deliveryType == null ? "" : deliveryType.name());
            
            out.writeValue(shipToStoreNumber);
            out.writeValue(shipToAddressLine1);
            out.writeValue(shipToAddressLine2);
            out.writeValue(shipToCity);
            out.writeValue(shipToZip);
            out.writeValue(shipToState);
        }

        //------------------------------------------------------------------------------------//
        // Convenience methods not specific to parcelable or xml
        //------------------------------------------------------------------------------------//

        public String getTrackingNumber() {
            return trackingNumber;
        }
        
        public DeliveryType getDeliveryType() {
			return deliveryType;
		}

        public String getTrackingUrl() {
            return trackingUrl;
        }
        
        public String getShipToStoreNumber() {
            return shipToStoreNumber;
        }
        public String getShipToAddressLine1() {
            return shipToAddressLine1;
        }
        public String getShipToAddressLine2() {
            return shipToAddressLine2;
        }
        public String getShipToCity() {
            return shipToCity;
        }
        public String getShipToZip() {
            return shipToZip;
        }
        public String getShipToState() {
            return shipToState;
        }

        public void setCarrierName(String carrierName) {
            this.carrierName = carrierName;
        }

        public void setCarrierPhoneNumber(String carrierPhoneNumber) {
            this.carrierPhoneNumber = carrierPhoneNumber;
        }

        public void setDeliveryType(DeliveryType deliveryType) {
			this.deliveryType = deliveryType;
		}
        
        public void setShipToAddressLine1(String shipToAddressLine1) {
			this.shipToAddressLine1 =  shipToAddressLine1;
		}
        
        public void setShipToAddressLine2(String shipToAddressLine2) {
			this.shipToAddressLine2 =  shipToAddressLine2;
		}
        
        public void setShipToCity(String shipToCity) {
			this.shipToCity =  shipToCity;
		}
        
        public void setShipToState(String shipToState) {
			this.shipToState =  shipToState;
		}
        
        public void setShipToStoreNumber(String shipToStoreNumber) {
			this.shipToStoreNumber =  shipToStoreNumber;
		}
        
        public void setShipToZip(String shipToZip) {
			this.shipToZip =  shipToZip;
		}

        public void setShipmentCarrierKey(String shipmentCarrierKey) {
            this.shipmentCarrierKey = shipmentCarrierKey;
        }

        public void setTrackingNumber(String trackingNumber) {
            this.trackingNumber = trackingNumber;
        }

        public void setTrackingUrl(String trackingUrl) {
            this.trackingUrl = trackingUrl;
        }

        /**
         * The Android Parcelable mechanism rebuilds TrackingInfo through this creator, including
         * when RxDetails calls readParcelable.
         */
        public static final Parcelable.Creator<TrackingInfo> CREATOR = new Parcelable.Creator<TrackingInfo>() {
            @Override
            public TrackingInfo createFromParcel(Parcel in) {
                return new TrackingInfo(in);
            }

            @Override
            public TrackingInfo[] newArray(int size) {
                return new TrackingInfo[size];
            }
        };

		/**
		 * HOME_DELIVERY is the default. fromXML sets STORE_PICKUP only when a non-empty store
		 * number is present.
		 */
		public static enum DeliveryType {
            HOME_DELIVERY,
            STORE_PICKUP;
        }
    }

    //############################################################################################//
    //                                                                                            //
    //  Misc getters
    //                                                                                            //
    //############################################################################################//

    public List<RxDetails> getRxHistory() {
        // Returns the list itself, not a copy, so changes by the caller affect this response. It
        // is null if no rxHistory tag was parsed.
        return rxHistory;
    }

    /** For rx info list display */
    public List<Prescription> getRxHistoryAsPrescriptionInfoList() {
        // Builds the display list from this whole response through Prescription.fromResponse.
        return Prescription.fromResponse(this);
    }

    //############################################################################################//
    //                                                                                            //
    //  Misc setters
    //                                                                                            //
    //############################################################################################//

    public void setRxHistory(List<RxDetails> rxHistory, Comparator<RxDetails> comparator) {
        // Keeps the caller's list itself and sorts it in place when a comparator is given. Unlike
        // cleanAndSortRxList, this does not remove null entries first.
        this.rxHistory = rxHistory;
        if (rxHistory != null && comparator != null) {
            Collections.sort(rxHistory, comparator);
        }
    }
}
