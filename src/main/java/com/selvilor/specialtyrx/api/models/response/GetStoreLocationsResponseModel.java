/*
 * Turns an XML location-search reply into Java objects with one pull-parser pass. The outer model
 * walks the whole document and reads the header. It also appends the text of every Name,
 * AdminDistrict, AdminDistrict2, Latitude and Longitude end tag to five parallel string lists.
 * When a store's properties element opens, parsing is handed to the nested Store logic on the same
 * parser. That logic consumes the element up to its closing tag and yields one FavoriteStore,
 * which is added to the stores list. Serialization back to XML is not supported in either class.
 */
package com.selvilor.specialtyrx.api.models.response;

import android.text.TextUtils;
import android.util.Log;

import com.selvilor.specialtyrx.api.interfaces.ApiModelInterface;
import com.selvilor.specialtyrx.api.models.response.GetFavoriteStoresResponseModel.FavoriteStore;

import java.io.IOException;
import java.io.Serializable;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class GetStoreLocationsResponseModel extends BaseResponse implements ApiModelInterface {
    /**
     * Log tag built from the class's canonical name; the nested Store keeps its own.
     */
    private static final String TAG = GetStoreLocationsResponseModel.class.getCanonicalName();
    public static final String XML_TAG_NAME = "Name";
    public static final String XML_TAG_ADMIN_DISTRICT = "AdminDistrict";
    public static final String XML_TAG_ADMIN_DISTRICT_2 = "AdminDistrict2";
    public static final String XML_TAG_LATITUDE = "Latitude";
    public static final String XML_TAG_LONGITUDE = "Longitude";
    private static final String XML_TAG_STORE_DETAILS = "storeDetails";
    /**
     * The five lists are filled in document order, one entry per matching end tag, so index i
     * lines up across them only when every result carries all five elements.
     */
    private ArrayList<String> addressSuggestions = new ArrayList<>();
    private ArrayList<String> adminDistricts = new ArrayList<>();
    private ArrayList<String> county = new ArrayList<>();
    private ArrayList<String> latitude = new ArrayList<>();
    private ArrayList<String> longitude = new ArrayList<>();
    /**
     * Stays null until a storeDetails start tag is seen, so properties elements are expected
     * inside that element.
     */
    List<GetFavoriteStoresResponseModel.FavoriteStore> stores;


    /**
     * Returns false only when the input cannot be attached to the parser; a failure part-way
     * through the document is logged and still counts as success, leaving whatever lists and
     * stores were filled before the error.
     */
    private boolean setFromXML(XmlPullParser xmlPullParser, StringReader stringReader) {
        boolean isXmlParseGood = true;
        try {
            // Replaces any previous input, so the parser is positioned at the start of this reply
            // no matter what it read before.
            xmlPullParser.setInput(stringReader);
            // Errors while reading are only logged; whatever was parsed so far is kept
            try {
                int event = xmlPullParser.getEventType();
                // Holds the latest text node and is not reset on start tags, so an element with no
                // text of its own is recorded with the text seen before it, possibly surrounding
                // whitespace.
                String text = null;
                while (event != XmlPullParser.END_DOCUMENT) {
                    String tagName = xmlPullParser.getName();

                    switch (event) {
                        case XmlPullParser.START_TAG:

                            // Header.fromXML is handed the live parser, so the header is read from
                            // the current position before this loop continues.
                            if (tagName.equals("header")) {
                                mHeader = Header.fromXML(xmlPullParser);
                            } else if (tagName.equals(XML_TAG_STORE_DETAILS)) {
                                // A second storeDetails start tag would replace the list and drop
                                // stores gathered so far.
                                stores = new ArrayList<>();
                            } else if (tagName.equals(Store.XML_TAG_PROPERTIES)) {
                                // The nested parse starts on the properties start tag and returns
                                // with the parser on its matching end tag, so the next() below
                                // moves past it. Its inner end tags are consumed there and never
                                // reach the END_TAG branch of this loop. A nested parse error
                                // yields null, which is still added to the list.
                                FavoriteStore favoriteStore = (FavoriteStore) new FavoriteStore().fromXML(xmlPullParser, null);
                                stores.add(favoriteStore);
                            }
                            break;
                        case XmlPullParser.TEXT:
                            text = xmlPullParser.getText();
                            break;
                        case XmlPullParser.END_TAG:

                            // Names are compared ignoring case but must match exactly otherwise,
                            // so a prefixed name such as d:Latitude, as used inside properties,
                            // does not match Latitude here.
                            if (XML_TAG_NAME.equalsIgnoreCase(tagName)) {
                                addressSuggestions.add(text);
                            } else if (XML_TAG_ADMIN_DISTRICT.equalsIgnoreCase(tagName)) {
                                adminDistricts.add(text);
                            } else if (XML_TAG_ADMIN_DISTRICT_2.equalsIgnoreCase(tagName)) {
                                county.add(text);
                            } else if (XML_TAG_LATITUDE.equalsIgnoreCase(tagName)) {
                                latitude.add(text);
                            } else if (XML_TAG_LONGITUDE.equalsIgnoreCase(tagName)) {
                                longitude.add(text);
                            }
                            break;
                    }
                    // Advancing here, after the switch, keeps each event handled exactly once; an
                    // exception from next() ends the loop through the inner catch blocks below.
                    event = xmlPullParser.next();
                }
            } catch (XmlPullParserException e) {
                // Swallowed on purpose, so the method still returns true and fromXML returns this
                // with partial data.
                Log.e(TAG, "Caught error while parsing!", e);
            } catch (IOException e) {
                Log.e(TAG, "Caught error while parsing!", e);
            }
        } catch (XmlPullParserException xppe) {
            // Reached only when setInput fails, before any event is read, so the lists and stores
            // remain untouched.
            isXmlParseGood = false;
            Log.e(TAG, "Unable to initialize xml parser");
        }

        return isXmlParseGood;
    }

    /**
     * Gives null for a null parser or an empty string, and also when setFromXML reports a setup
     * failure; otherwise it gives this same instance, whose lists may hold only part of the
     * document. Calling it twice on one instance appends to the existing lists, because they are
     * not cleared first.
     */
    @Override
    public Object fromXML(XmlPullParser xmlPullParser, String xml) {
        if (xmlPullParser == null || TextUtils.isEmpty(xml)) {
            Log.w(TAG, "Warning! fromXML was called with at least one empty parameter");
            return null;
        }

        // A new StringReader is wrapped around the string on each call, so the same xml text can
        // be parsed again.
        if (setFromXML(xmlPullParser, new StringReader(xml))) {
            return this;
        }

        return null;
    }

    /**
     * Building XML from this model is not implemented; it always yields null.
     */
    public String toXML(XmlSerializer xmlSerializer) {
        return null;
    }

    /**
     * These getters hand out the internal list objects themselves, so changes made by a caller
     * show up in this model.
     */
    public ArrayList<String> getAddressSuggestions() {
        return addressSuggestions;
    }

    public ArrayList<String> getAddressSuggestionsAdminDistrict() {
        return adminDistricts;
    }

    public ArrayList<String> getAddressSuggestionsCounty() {
        return county;
    }

    public ArrayList<String> getLatitudes() {
        return latitude;
    }

    public ArrayList<String> getLongitudes() {
        return longitude;
    }

    /**
     * Null when the reply had no storeDetails element.
     */
    public List<FavoriteStore> getStoresList() {
        return stores;
    }

    /**
     * Holds one store's address, opening hours, coordinates, distance and service flags as raw
     * strings exactly as read from XML. Its fromXML fills a FavoriteStore rather than this object.
     * Ordering compares the numeric value of distance.
     */
    public static class Store implements ApiModelInterface, Serializable,Comparable<Store> {
        private static final String TAG = Store.class.getCanonicalName();
        /**
         * Also read by the outer class to spot where a store begins, which Java allows because
         * Store is nested inside it.
         */
        private static final String XML_TAG_PROPERTIES = "m:properties";
        private static final String XML_TAG_ADDRESS_LINE = "d:AddressLine";
        private static final String XML_TAG_LOCALITY = "d:Locality";
        private static final String XML_TAG_ADMIN_DISTRICT = "d:AdminDistrict";
        private static final String XML_TAG_POSTAL_CODE = "d:PostalCode";
        private static final String XML_TAG_STORE_PHONE = "d:Fs_Phone_Num";
        private static final String XML_TAG_STORE_MON_HOURS = "d:Fs_Mon_Hours";
        private static final String XML_TAG_STORE_TUES_HOURS = "d:Fs_Tues_Hours";
        private static final String XML_TAG_STORE_WED_HOURS = "d:Fs_Wed_Hours";
        private static final String XML_TAG_STORE_THUR_HOURS = "d:Fs_Thur_Hours";
        private static final String XML_TAG_STORE_FRI_HOURS = "d:Fs_Fri_Hours";
        private static final String XML_TAG_STORE_SAT_HOURS = "d:Fs_Sat_Hours";
        private static final String XML_TAG_STORE_SUN_HOURS = "d:Fs_Sun_Hours";
        private static final String XML_TAG_RX_MON_HOURS = "d:Rx_Mon_Hours";
        private static final String XML_TAG_RX_TUES_HOURS = "d:Rx_Tues_Hours";
        private static final String XML_TAG_RX_WED_HOURS = "d:Rx_Wed_Hours";
        private static final String XML_TAG_RX_THUR_HOURS = "d:Rx_Thur_Hours";
        private static final String XML_TAG_RX_FRI_HOURS = "d:Rx_Fri_Hours";
        private static final String XML_TAG_RX_SAT_HOURS = "d:Rx_Sat_Hours";
        private static final String XML_TAG_RX_SUN_HOURS = "d:Rx_Sun_Hours";
        /**
         * The d: prefix is part of each constant because fromXML matches tag names with exact,
         * case-sensitive equals.
         */
        private static final String XML_TAG_DISTANCE = "d:__Distance";
        private static final String XML_TAG_LATITUDE = "d:Latitude";
        private static final String XML_TAG_LONGITUDE = "d:Longitude";
        private static final String XML_TAG_STORE_ID = "d:EntityID";
        private static final String XML_TAG_STORE_24_HR = "d:Hr24_Flag";
        private static final String XML_TAG_RX_24_HR = "d:Rx24_Flag";
        private static final String XML_TAG_RX_CARE_PLUS = "d:CarePlus_Store_Flag";
        private static final String XML_TAG_DRIVE_THRU = "d:Drive_Thru";
        private static final String XML_TAG_PHOTO_FLAG = "d:Photo_Flag";
        private static final String XML_TAG_FLU_FLAG = "d:Flu_Flag";
        private static final String XML_TAG_INSTORE_FLAG = "d:InStore_Pickup_Flag";
        private static final String XML_TAG_MIN_CLINIC_FLAG = "d:Min_Clin_Flag";
        private static final String XML_TAG_RX_FLU_FLAG = "d:Rx_Flu_Flag";
        private static final String XML_TAG_TIMEZONE = "d:Timezone";
        private static final String XML_TAG_TARGET_FLAG = "d:Store_Type";


        /**
         * Every field is package-private, so code in the same package can read or write it without
         * the getters.
         */
        String streetAddress;
        String city;
        String state;
        String zip;
        String distance;
        String storePhoneNumber;

        /**
         * Arguments are stored in the order given, and that order differs from the field
         * declarations; for example distance comes before latitude, and isFav sits before
         * storeName. Most parameters are adjacent Strings, so a swapped pair still compiles, and
         * callers must follow this exact sequence.
         */
        public Store(String streetAddress, String city, String state, String zip, String storePhoneNumber, String storeHoursMon, String storeHoursTue, String storeHoursWed, String storeHoursThu, String storeHoursFri, String storeHoursSat, String storeHoursSun, String rxHoursMon, String rxHoursTue, String rxHoursWed, String rxHoursThu, String rxHoursFri, String rxHoursSat, String rxHoursSun, String distance, String latitude, String longitude, String storeId, boolean isFav, String storeName, String store24, String carePlus, String rx24, String driveThru, String photo, String inStore, String flu, String rxFlu, String minClinic, String timezone, String targetFlag) {
            this.streetAddress = streetAddress;
            this.city = city;
            this.state = state;
            this.zip = zip;
            this.storePhoneNumber = storePhoneNumber;
            this.storeHoursMon = storeHoursMon;
            this.storeHoursTue = storeHoursTue;
            this.storeHoursWed = storeHoursWed;
            this.storeHoursThu = storeHoursThu;
            this.storeHoursFri = storeHoursFri;
            this.storeHoursSat = storeHoursSat;
            this.storeHoursSun = storeHoursSun;
            this.rxHoursMon = rxHoursMon;
            this.rxHoursTue = rxHoursTue;
            this.rxHoursWed = rxHoursWed;
            this.rxHoursThu = rxHoursThu;
            this.rxHoursFri = rxHoursFri;
            this.rxHoursSat = rxHoursSat;
            this.rxHoursSun = rxHoursSun;
            this.distance = distance;
            this.latitude = latitude;
            this.longitude = longitude;
            this.storeId = storeId;
            this.isFav = isFav;
            this.storeName = storeName;
            this.store24 = store24;
            this.carePlus = carePlus;
            this.rx24 = rx24;
            this.driveThru = driveThru;
            this.photo = photo;
            this.inStore = inStore;
            this.flu = flu;
            this.rxFlu = rxFlu;
            this.minClinic = minClinic;
            this.timezone = timezone;
            this.targetFlag = targetFlag;
        }
        /**
         * Leaves every field null, isFav and isSelected false and value 0.0.
         */
        public Store(){

        }

        /**
         * The argument order here is distance, street address, state, phone, which differs from
         * the long constructor; the remaining fields stay null.
         */
        public Store(String distance,String streetAddress,String state,String storePhoneNumber){
            this.distance  = distance;
            this.streetAddress = streetAddress;
            this.state = state;
            this.storePhoneNumber = storePhoneNumber;
        }

        /**
         * Sets only value; distance stays null, so compareTo on such an instance fails when it
         * parses the distance.
         */
        public Store(double value) {
            this.value = value;
        }
        String storeHoursMon;
        String storeHoursTue;
        String storeHoursWed;
        String storeHoursThu;
        String storeHoursFri;
        String storeHoursSat;
        String storeHoursSun;
        String rxHoursMon;
        String rxHoursTue;
        String rxHoursWed;
        String rxHoursThu;
        String rxHoursFri;
        String rxHoursSat;
        String rxHoursSun;

        public String getLatitude() {
            return latitude;
        }

        public String getLongitude() {
            return longitude;
        }

        /**
         * Coordinates are kept as the text read from XML and are not checked as numbers.
         */
        String latitude, longitude;

        public String getStoreId() {
            return storeId;
        }

        public boolean isFav() {
            return isFav;
        }

        public String getStreetAddress() {
            return streetAddress;
        }

        public String getCity() {
            return city;
        }

        public String getState() {
            return state;
        }

        public String getZip() {
            return zip;
        }

        public String getStorePhoneNumber() {
            return storePhoneNumber;
        }

        public String getStoreHoursMon() {
            return storeHoursMon;
        }

        public String getStoreHoursTue() {
            return storeHoursTue;
        }

        public String getStoreHoursWed() {
            return storeHoursWed;
        }

        public String getStoreHoursThu() {
            return storeHoursThu;
        }

        public String getStoreHoursFri() {
            return storeHoursFri;
        }

        public String getStoreHoursSat() {
            return storeHoursSat;
        }

        public String getStoreHoursSun() {
            return storeHoursSun;
        }

        public String getRxHoursMon() {
            return rxHoursMon;
        }

        public String getRxHoursTue() {
            return rxHoursTue;
        }

        public String getRxHoursWed() {
            return rxHoursWed;
        }

        public String getRxHoursThu() {
            return rxHoursThu;
        }

        public String getRxHoursFri() {
            return rxHoursFri;
        }

        public String getRxHoursSat() {
            return rxHoursSat;
        }

        public String getRxHoursSun() {
            return rxHoursSun;
        }

        public String getDistance() {
            return distance;
        }

        public String getStore24() {
            return store24;
        }

        public String getCarePlus() {
            return carePlus;
        }

        public String getRx24() {
            return rx24;
        }

        public String getDriveThru() {
            return driveThru;
        }

        public String getPhoto() {
            return photo;
        }

        public String getInStore() {
            return inStore;
        }

        public String getFlu() {
            return flu;
        }

        public String getRxFlu() {
            return rxFlu;
        }

        public String getMinClinic() {
            return minClinic;
        }

        public String getTimezone() {
            return timezone;
        }

        public String getTargetFlag() {
            return targetFlag;
        }

        public String getStoreName() {
            return storeName;
        }

        /**
         * storeName and isFav have no XML tag in fromXML, so they are set only through
         * constructors or setters.
         */
        String storeId, storeName;
        boolean isFav;
        String store24;
        String carePlus;
        String rx24;
        String driveThru;
        String photo;
        String inStore;
        String flu;
        String rxFlu;
        String minClinic;
        String timezone;
        String targetFlag;
        /**
         * Not touched by parsing or the constructors; it is set only through setSelected and
         * starts false.
         */
        boolean isSelected;

        public boolean isSelected() {
            return isSelected;
        }

        public void setSelected(boolean selected) {
            isSelected = selected;
        }

        /**
         * Must be called with the parser on a properties start tag, as the outer model does. Text
         * is gathered per element, and on each known d: end tag it is copied into a new
         * FavoriteStore. The loop ends on the closing properties tag or at end of document, and
         * the xml argument is ignored. A parse or I/O error returns null and drops the partly
         * filled object.
         */
        @Override
        public Object fromXML(XmlPullParser xmlPullParser, String xml) {
            if (xmlPullParser ==  null) {
                Log.w(TAG, "Warning! fromXML was called with null parser");
                return null;
            }

            // The result is a separate FavoriteStore; fields of the Store instance this runs on
            // are never changed.
            FavoriteStore favoriteStore = new FavoriteStore();
            String text = null;
            // Cleared only on the closing properties tag, which stops the loop while leaving the
            // parser positioned on that tag for the caller.
            boolean keepGoing = true;

            try {

                int event = xmlPullParser.getEventType();

                while (event != XmlPullParser.END_DOCUMENT && keepGoing) {
                    String tagName = xmlPullParser.getName();

                    switch (event) {
                        case XmlPullParser.START_TAG:

                            // Resetting on every start tag makes an empty element such as an empty
                            // d:Timezone yield an empty string rather than the previous element's
                            // text.
                            text = "";
                            break;
                        case XmlPullParser.TEXT:

                            // Only the last text event before an end tag is kept, so text split
                            // across several events keeps only its final piece.
                            text = xmlPullParser.getText();
                            break;
                        case XmlPullParser.END_TAG:
                            Log.d(TAG," TAGNAME: "+tagName);
                            // Tag names arrive with their prefix, so these exact comparisons work
                            // only when the parser reports prefixed names. Unknown tags fall
                            // through and are ignored.
                            if (tagName.equals(XML_TAG_PROPERTIES)) {
                                // Stop on the closing properties tag without advancing the parser
                                keepGoing = false;
                                // The continue skips the next() call at the bottom of the loop, so
                                // the caller's own next() is what moves past this end tag.
                                continue;
                            } else if (tagName.equals(XML_TAG_ADDRESS_LINE)) {
                                favoriteStore.setStreetAddress(text);
                            } else if (tagName.equals(XML_TAG_LOCALITY)) {
                                favoriteStore.setCity(text);
                            } else if (tagName.equals(XML_TAG_ADMIN_DISTRICT)) {
                                favoriteStore.setState(text);
                            } else if (tagName.equals(XML_TAG_POSTAL_CODE)) {
                                favoriteStore.setZip(text);
                            } else if (tagName.equals(XML_TAG_STORE_PHONE)) {
                                favoriteStore.setStorePhoneNumber(text);
                            } else if (tagName.equals(XML_TAG_STORE_MON_HOURS)) {
                                favoriteStore.setStoreHoursMon(text);
                            } else if (tagName.equals(XML_TAG_STORE_TUES_HOURS)) {
                                favoriteStore.setStoreHoursTue(text);
                            } else if (tagName.equals(XML_TAG_STORE_WED_HOURS)) {
                                favoriteStore.setStoreHoursWed(text);
                            } else if (tagName.equals(XML_TAG_STORE_THUR_HOURS)) {
                                favoriteStore.setStoreHoursThu(text);
                            } else if (tagName.equals(XML_TAG_STORE_FRI_HOURS)) {
                                favoriteStore.setStoreHoursFri(text);
                            } else if (tagName.equals(XML_TAG_STORE_SAT_HOURS)) {
                                favoriteStore.setStoreHoursSat(text);
                            } else if (tagName.equals(XML_TAG_STORE_SUN_HOURS)) {
                                favoriteStore.setStoreHoursSun(text);
                            } else if (tagName.equals(XML_TAG_RX_MON_HOURS)) {
                                favoriteStore.setRxHoursMon(text);
                            } else if (tagName.equals(XML_TAG_RX_TUES_HOURS)) {
                                favoriteStore.setRxHoursTue(text);
                            } else if (tagName.equals(XML_TAG_RX_WED_HOURS)) {
                                favoriteStore.setRxHoursWed(text);
                            } else if (tagName.equals(XML_TAG_RX_THUR_HOURS)) {
                                favoriteStore.setRxHoursThu(text);
                            } else if (tagName.equals(XML_TAG_RX_FRI_HOURS)) {
                                favoriteStore.setRxHoursFri(text);
                            } else if (tagName.equals(XML_TAG_RX_SAT_HOURS)) {
                                favoriteStore.setRxHoursSat(text);
                            } else if (tagName.equals(XML_TAG_RX_SUN_HOURS)) {
                                favoriteStore.setRxHoursSun(text);
                            } else if (tagName.equals(XML_TAG_DISTANCE)) {
                                favoriteStore.setDistance(text);
                            } else if (tagName.equals(XML_TAG_LATITUDE)) {
                                favoriteStore.setLatitude(text);
                            } else if (tagName.equals(XML_TAG_LONGITUDE)) {
                                favoriteStore.setLongitude(text);
                            } else if (tagName.equals(XML_TAG_STORE_ID)) {
                                favoriteStore.setStoreId(text);
                            } else if (tagName.equals(XML_TAG_STORE_24_HR)) {
                                favoriteStore.setStore24(text);
                            } else if (tagName.equals(XML_TAG_RX_24_HR)) {
                                favoriteStore.setRx24(text);
                            } else if (tagName.equals(XML_TAG_RX_CARE_PLUS)) {
                                favoriteStore.setCarePlus(text);
                            } else if (tagName.equals(XML_TAG_DRIVE_THRU)) {
                                favoriteStore.setDriveThru(text);
                            } else if (tagName.equals(XML_TAG_PHOTO_FLAG)) {
                                favoriteStore.setPhoto(text);
                            } else if (tagName.equals(XML_TAG_FLU_FLAG)) {
                                favoriteStore.setFlu(text);
                            } else if (tagName.equals(XML_TAG_INSTORE_FLAG)) {
                                favoriteStore.setInStore(text);
                            } else if (tagName.equals(XML_TAG_MIN_CLINIC_FLAG)) {
                                // The minimum-clinic value is written to the debug log before it
                                // is stored.
                                Log.d(TAG,"MIN CLINIC:"+text);
                                favoriteStore.setMinClinic(text);
                            } else if (tagName.equals(XML_TAG_RX_FLU_FLAG)) {
                                favoriteStore.setRxFlu(text);
                            } else if (tagName.equals(XML_TAG_TIMEZONE)) {
                                favoriteStore.setTimezone(text);
                            } else if (tagName.equals(XML_TAG_TARGET_FLAG)) {
                                favoriteStore.setTargetFlag(text);
                            }
                            break;
                    }
                    // Runs for every event except the closing properties tag, including start and
                    // text events that need no further handling.
                    event = xmlPullParser.next();

                }


            } catch (XmlPullParserException e) {

                // Returning null here means the outer model adds a null entry to its stores list.
                Log.e(TAG, "Caught error while parsing!", e);
                return null;
            } catch (IOException e) {
                Log.e(TAG, "Caught error while parsing!", e);
                return null;
            }

            // Reached also when the document ends before a closing properties tag, in which case
            // the store holds only the fields read so far.
            return favoriteStore;
        }

        /**
         * Serializing a store is not implemented; any call throws UnsupportedOperationException.
         */
        public String toXML(XmlSerializer xmlSerializer) {
            throw new UnsupportedOperationException();
        }

        public void setCity(String city) {
            this.city = city;
        }

        public void setState(String state) {
            this.state = state;
        }

        public void setZip(String zip) {
            this.zip = zip;
        }

        public void setStorePhoneNumber(String storePhoneNumber) {
            this.storePhoneNumber = storePhoneNumber;
        }

        public void setStoreHoursMon(String storeHoursMon) {
            this.storeHoursMon = storeHoursMon;
        }

        public void setStoreHoursTue(String storeHoursTue) {
            this.storeHoursTue = storeHoursTue;
        }

        public void setStoreHoursWed(String storeHoursWed) {
            this.storeHoursWed = storeHoursWed;
        }

        public void setStoreHoursThu(String storeHoursThu) {
            this.storeHoursThu = storeHoursThu;
        }

        public void setStoreHoursFri(String storeHoursFri) {
            this.storeHoursFri = storeHoursFri;
        }

        public void setStoreHoursSat(String storeHoursSat) {
            this.storeHoursSat = storeHoursSat;
        }

        public void setStoreHoursSun(String storeHoursSun) {
            this.storeHoursSun = storeHoursSun;
        }

        public void setRxHoursMon(String rxHoursMon) {
            this.rxHoursMon = rxHoursMon;
        }

        public void setRxHoursTue(String rxHoursTue) {
            this.rxHoursTue = rxHoursTue;
        }

        public void setRxHoursWed(String rxHoursWed) {
            this.rxHoursWed = rxHoursWed;
        }

        public void setRxHoursThu(String rxHoursThu) {
            this.rxHoursThu = rxHoursThu;
        }

        public void setRxHoursFri(String rxHoursFri) {
            this.rxHoursFri = rxHoursFri;
        }

        public void setRxHoursSat(String rxHoursSat) {
            this.rxHoursSat = rxHoursSat;
        }

        public void setRxHoursSun(String rxHoursSun) {
            this.rxHoursSun = rxHoursSun;
        }

        public void setDistance(String distance) {
            this.distance = distance;
        }

        public void setLatitude(String latitude) {
            this.latitude = latitude;
        }

        public void setLongitude(String longitude) {
            this.longitude = longitude;
        }

        public void setStoreId(String storeId) {
            this.storeId = storeId;
        }

        /**
         * isFav is never set from XML, so favourite status comes only from this setter or the long
         * constructor.
         */
        public void setFav(boolean fav) {
            isFav = fav;
        }

        public void setStreetAddress(String streetAddress) {
            this.streetAddress = streetAddress;
        }

        public void setStoreName(String storeName) {
            this.storeName = storeName;
        }

        public void setStore24(String store24) {
            this.store24 = store24;
        }

        public void setCarePlus(String carePlus) {
            this.carePlus = carePlus;
        }

        public void setRx24(String rx24) {
            this.rx24 = rx24;
        }

        public void setDriveThru(String driveThru) {
            this.driveThru = driveThru;
        }

        public void setPhoto(String photo) {
            this.photo = photo;
        }

        public void setInStore(String inStore) {
            this.inStore = inStore;
        }

        public void setFlu(String flu) {
            this.flu = flu;
        }

        public void setRxFlu(String rxFlu) {
            this.rxFlu = rxFlu;
        }

        public void setMinClinic(String minClinic) {
            this.minClinic = minClinic;
        }

        public void setTimezone(String timezone) {
            this.timezone = timezone;
        }

        public void setTargetFlag(String targetFlag) {
            this.targetFlag = targetFlag;
        }

        /**
         * Holds the number given to Store(double); compareTo orders by distance and does not read
         * it.
         */
        double  value;

        /**
         * Orders stores by the numeric value of their distance text, smallest first when sorted.
         * For example, "1.5" against "0.75" returns 1, and "2" against "2.0" returns 0 because
         * both parse to 2.0. A null distance throws NullPointerException and non-numeric text
         * throws NumberFormatException, so every store being compared needs a parsable distance.
         */
        @Override
        public int compareTo(Store another) {
            // Both distances are parsed again on each comparison, up to four parses per call,
            // since the values are stored as strings.
            if(Double.parseDouble(this.getDistance()) > Double.parseDouble(another.getDistance())){
                return 1;
            }
            else if(Double.parseDouble(this.getDistance()) == Double.parseDouble(another.getDistance())){
                // Values that parse equal count as equal even when their text differs, so this
                // ordering does not match String equality on distance.
                return 0;
            }
            return -1;
            }

        }

}
