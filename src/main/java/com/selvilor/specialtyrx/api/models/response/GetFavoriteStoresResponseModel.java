/*
 * Parses a favorite-stores reply into a list of FavoriteStore objects in one pass of setFromXML. A
 * header start tag reads the status and starts a fresh list. An entry start tag creates a store
 * carrying the current entry-level values. An m:properties start tag hands the parser to
 * FavoriteStore.fromXML, which returns a new store filled with address, hours, location and flag
 * values; that store is appended to the list. The entry's storeNumber, userDefinedStoreName and
 * isDefaultStore tags are held in outer fields and copied onto the same listed store when the
 * entry closes.
 */
package com.selvilor.specialtyrx.api.models.response;

import android.text.TextUtils;
import android.util.Log;

import com.selvilor.specialtyrx.api.interfaces.ApiModelInterface;

import java.io.IOException;
import java.io.Serializable;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class GetFavoriteStoresResponseModel extends BaseResponse implements ApiModelInterface {

    private static final String TAG = GetFavoriteStoresResponseModel.class.getName();

    public static final String XML_TAG_ENTRY = "entry";
    private static final String XML_TAG_STORE_NUMBER = "storeNumber";
    private static final String XML_TAG_USER_DEFINED_STORE_NAME = "userDefinedStoreName";
    private static final String XML_TAG_DEFAULT_STORE = "isDefaultStore";
    /**
     * Values for the entry being parsed. The storeNumber, userDefinedStoreName and isDefaultStore
     * end tags write them, and they are read when an entry starts and when it ends.
     */
    private boolean isDefault;
    private String storeName;
    private String storeNumber;
    /**
     * null until a header start tag is seen; each header replaces it with an empty list and drops
     * the stores read before it.
     */
    List<FavoriteStore> stores;

    /**
     * One store from the reply: the location, hours and flag fields it inherits through Store,
     * plus the entry-level number, user-given name and default flag declared here.
     */
    public static class FavoriteStore extends GetStoreLocationsResponseModel.Store implements ApiModelInterface, Serializable {
        private static final String TAG = GetFavoriteStoresResponseModel.class.getName() + ".FavoriteStore";
        /**
         * These constants carry their d: or m: prefixes, so they match getName only when the
         * parser reports raw prefixed names, that is with namespace processing off.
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
        private static final String XML_TAG_DISTANCE = "d:__Distance";
        private static final String XML_TAG_LATITUDE = "d:Latitude";
        private static final String XML_TAG_LONGITUDE = "d:Longitude";
        private static final String XML_TAG_STORE_ID = "d:EntityID";
        private static final String XML_TAG_STORE_24_HR = "d:Hr24_Flag";
        private static final String XML_TAG_RX_CARE_PLUS = "d:CarePlus_Store_Flag";
        private static final String XML_TAG_RX_24_HR = "d:Rx24_Flag";
        private static final String XML_TAG_DRIVE_THRU = "d:Drive_Thru";
        private static final String XML_TAG_PHOTO_FLAG = "d:Photo_Flag";
        private static final String XML_TAG_INSTORE_FLAG = "d:InStore_Pickup_Flag";
        private static final String XML_TAG_FLU_FLAG = "d:Flu_Flag";
        private static final String XML_TAG_RX_FLU_FLAG = "d:Rx_Flu_Flag";
        private static final String XML_TAG_MIN_CLINIC_FLAG = "d:Min_Clin_Flag";
        private static final String XML_TAG_TIMEZONE = "d:Timezone";
        private static final String XML_TAG_TARGET_FLAG = "d:Store_Type";


        boolean isDefaultStore;
        String storeNumber;
        String userDefinedStoreName;
        String storeId;

        /**
         * Used when an entry starts, to carry the entry-level values into fromXML, which copies
         * them onto the store it builds.
         */
        public FavoriteStore(String storeNumber, String userDefinedStoreName, boolean isDefault) {
            this.storeNumber = storeNumber;
            this.userDefinedStoreName = userDefinedStoreName;
            this.isDefaultStore = isDefault;

        }
        /**
         * Assigns each argument to the field of the same name; all of them except storeId are
         * fields inherited through Store.
         */
        public FavoriteStore( String streetAddress,
                              String city,
                              String state,
                              String zip,
                              String storePhoneNumber,
                              String storeHoursMon,
                              String storeHoursTue,
                              String storeHoursWed,
                              String storeHoursThu,
                              String storeHoursFri,
                              String storeHoursSat,
                              String storeHoursSun,
                              String rxHoursMon,
                              String rxHoursTue,
                              String rxHoursWed,
                              String rxHoursThu,
                              String rxHoursFri,
                              String rxHoursSat,
                              String rxHoursSun,
                              String distance,
                              String latitude,
                              String longitude,
                              String storeId,
                              boolean isFav,
                              String storeName,
                              String store24,
                              String carePlus,
                              String rx24,
                              String driveThru,
                              String photo,
                              String inStore,
                              String flu,
                              String rxFlu,
                              String minClinic,
                              String timezone,
                              String targetFlag) {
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

        public FavoriteStore() {
        }

        @Override
        public String toXML(XmlSerializer xml) {
            throw new UnsupportedOperationException();
        }

        /**
         * Reads one properties block, starting with the parser on its start tag, and returns a new
         * store instead of filling this one. The new store first copies this store's number,
         * user-given name and default flag, then takes each property from the text before its
         * closing tag. It stops on the closing m:properties tag without moving past it, so the
         * caller's next() continues after the block. rawResponse is not used, and a parser or I/O
         * error gives null.
         */
        @Override
        public Object fromXML(XmlPullParser xml, String rawResponse) {
            if (xml == null) {
                Log.w(TAG, "Warning! fromXML was called with null parser");
                return null;
            }

            FavoriteStore instance = new FavoriteStore();
            instance.setDefaultStore(this.isDefaultStore);
            instance.setStoreNumber(this.storeNumber);
            instance.setUserDefinedStoreName(this.userDefinedStoreName);

            String lastTagProcessed;
            String text = null;

            try {

                int eventType = xml.getEventType();
                boolean done = false;
                while (eventType != XmlPullParser.END_DOCUMENT && !done) {
                    String tagName = xml.getName();
                    switch (eventType) {

                        case XmlPullParser.END_TAG:
                            lastTagProcessed = tagName;

                            // End tags that match none of the names below are ignored, so unknown
                            // properties do not stop the walk.
                            if (lastTagProcessed.equals(XML_TAG_PROPERTIES)) {
                                // Stop on the closing properties tag without advancing past it
                                done = true;
                                continue;
                            } else if (lastTagProcessed.equals(XML_TAG_ADDRESS_LINE)) {
                                instance.setStreetAddress(text);
                            } else if (lastTagProcessed.equals(XML_TAG_LOCALITY)) {
                                instance.setCity(text);
                            } else if (lastTagProcessed.equals(XML_TAG_ADMIN_DISTRICT)) {
                                instance.setState(text);
                            } else if (lastTagProcessed.equals(XML_TAG_POSTAL_CODE)) {
                                instance.setZip(text);
                            } else if (lastTagProcessed.equals(XML_TAG_STORE_PHONE)) {
                                instance.setStorePhoneNumber(text);
                            } else if (lastTagProcessed.equals(XML_TAG_STORE_MON_HOURS)) {
                                instance.setStoreHoursMon(text);
                            } else if (lastTagProcessed.equals(XML_TAG_STORE_TUES_HOURS)) {
                                instance.setStoreHoursTue(text);
                            } else if (lastTagProcessed.equals(XML_TAG_STORE_WED_HOURS)) {
                                instance.setStoreHoursWed(text);
                            } else if (lastTagProcessed.equals(XML_TAG_STORE_THUR_HOURS)) {
                                instance.setStoreHoursThu(text);
                            } else if (lastTagProcessed.equals(XML_TAG_STORE_FRI_HOURS)) {
                                instance.setStoreHoursFri(text);
                            } else if (lastTagProcessed.equals(XML_TAG_STORE_SAT_HOURS)) {
                                instance.setStoreHoursSat(text);
                            } else if (lastTagProcessed.equals(XML_TAG_STORE_SUN_HOURS)) {
                                instance.setStoreHoursSun(text);
                            } else if (lastTagProcessed.equals(XML_TAG_RX_MON_HOURS)) {
                                instance.setRxHoursMon(text);
                            } else if (lastTagProcessed.equals(XML_TAG_RX_TUES_HOURS)) {
                                instance.setRxHoursTue(text);
                            } else if (lastTagProcessed.equals(XML_TAG_RX_WED_HOURS)) {
                                instance.setRxHoursWed(text);
                            } else if (lastTagProcessed.equals(XML_TAG_RX_THUR_HOURS)) {
                                instance.setRxHoursThu(text);
                            } else if (lastTagProcessed.equals(XML_TAG_RX_FRI_HOURS)) {
                                instance.setRxHoursFri(text);
                            } else if (lastTagProcessed.equals(XML_TAG_RX_SAT_HOURS)) {
                                instance.setRxHoursSat(text);
                            } else if (lastTagProcessed.equals(XML_TAG_RX_SUN_HOURS)) {
                                instance.setRxHoursSun(text);
                            } else if (lastTagProcessed.equals(XML_TAG_DISTANCE)) {
                                instance.setDistance(text);
                            } else if (lastTagProcessed.equals(XML_TAG_LATITUDE)) {
                                instance.setLatitude(text);
                            } else if (lastTagProcessed.equals(XML_TAG_LONGITUDE)) {
                                instance.setLongitude(text);
                            } else if (lastTagProcessed.equals(XML_TAG_STORE_ID)) {
                                instance.setStoreId(text);
                            } else if (lastTagProcessed.equals(XML_TAG_STORE_24_HR)) {
                                instance.setStore24(text);
                            } else if (lastTagProcessed.equals(XML_TAG_RX_CARE_PLUS)) {
                                instance.setCarePlus(text);
                            } else if (lastTagProcessed.equals(XML_TAG_RX_24_HR)) {
                                instance.setRx24(text);
                            } else if (lastTagProcessed.equals(XML_TAG_DRIVE_THRU)) {
                                instance.setDriveThru(text);
                            } else if (lastTagProcessed.equals(XML_TAG_PHOTO_FLAG)) {
                                instance.setPhoto(text);
                            } else if (lastTagProcessed.equals(XML_TAG_FLU_FLAG)) {
                                instance.setFlu(text);
                            } else if (lastTagProcessed.equals(XML_TAG_INSTORE_FLAG)) {
                                instance.setInStore(text);
                            } else if (lastTagProcessed.equals(XML_TAG_MIN_CLINIC_FLAG)) {
                                instance.setMinClinic(text);
                            }else if (lastTagProcessed.equals(XML_TAG_RX_FLU_FLAG)) {
                                instance.setRxFlu(text);
                            }else if (lastTagProcessed.equals(XML_TAG_TIMEZONE)) {
                                instance.setTimezone(text);
                            }else if (lastTagProcessed.equals(XML_TAG_TARGET_FLAG)){
                                instance.setTargetFlag(text);
                            }

                            break;
                        case XmlPullParser.TEXT:
                            text = xml.getText();
                            break;
                        case XmlPullParser.START_TAG:
                            // Reset at each start tag, so an element with no text yields ""
                            // instead of the previous element's text. Example:
                            // <d:Latitude>40.1</d:Latitude><d:Longitude/> sets the latitude to
                            // "40.1" and the longitude to "".
                            text = "";
                            break;
                    }
                    eventType = xml.next();
                }
            } catch (XmlPullParserException e) {
                Log.e(TAG, "Caught error while parsing!", e);
                instance = null;
            } catch (IOException e) {
                Log.e(TAG, "Caught error while parsing!", e);
                instance = null;
            }
            return instance;
        }

        /**
         * Returns the storeId declared in this class, which the full constructor and the
         * d:EntityID property fill.
         */
        @Override
        public String getStoreId() {
            return storeId;
        }

        public String getStoreNumber() {
            return storeNumber;
        }

        public String getUserDefinedStoreName() {
            return userDefinedStoreName;
        }

        public boolean isDefaultStore() {
            return isDefaultStore;
        }

        public void setDefaultStore(boolean defaultStore) {
            isDefaultStore = defaultStore;
        }

        @Override
        public void setStoreId(String storeId) {
            this.storeId = storeId;
        }

        public void setStoreNumber(String storeNumber) {
            this.storeNumber = storeNumber;
        }

        public void setUserDefinedStoreName(String userDefinedStoreName) {
            this.userDefinedStoreName = userDefinedStoreName;
        }
    }

    @Override
    public Object fromXML(XmlPullParser xml, String rawResponse) {
        // Returns this object filled in, or null on an empty input or a false result from
        // setFromXML.
        GetFavoriteStoresResponseModel instance = this;

        if (xml != null && !TextUtils.isEmpty(rawResponse)) {

            StringReader reader = new StringReader(rawResponse);

            if (instance.setFromXML(xml, reader)) {
                // Do nothing. Parse success
            } else {
                instance = null;
            }
        } else {
            Log.w(TAG,
                    "Warning! fromXML was called with at least one " + "empty parameter");
            instance = null;
        }
        return instance;
    }

    /**
     * null when no header was parsed. Otherwise it holds one element per properties block, and an
     * element is null where FavoriteStore.fromXML returned null.
     */
    public List<FavoriteStore> getStoresList() {
        return stores;
    }

    private boolean setFromXML(XmlPullParser xmlPullParser, StringReader reader) {
        boolean didParsingSucceed = true;
        String lastTagProcessed;
        String text = null;
        // The store of the entry being read. At m:properties it is replaced by the parsed store,
        // so the setters at entry close act on the object already in the list.
        FavoriteStore store = null;

        try {
            xmlPullParser.setInput(reader);
            try {
                int eventType = xmlPullParser.getEventType();

                while (eventType != XmlPullParser.END_DOCUMENT) {
                    String tagName = xmlPullParser.getName();
                    switch (eventType) {
                        case XmlPullParser.END_TAG:
                            // storeNumber, storeName and isDefault keep their values from earlier
                            // entries. They are copied onto the entry's store when the entry
                            // closes.
                            if (XML_TAG_ENTRY.equals(tagName) && store != null) {
                                store.setStoreNumber(storeNumber);
                                store.setUserDefinedStoreName(storeName);
                                store.setDefaultStore(isDefault);
                            }
                            else if (XML_TAG_STORE_NUMBER.equals(tagName)) {
                                storeNumber = text;
                            }
                            else if (XML_TAG_USER_DEFINED_STORE_NAME.equals(tagName)) {
                                storeName = text;
                            }
                            else if (XML_TAG_DEFAULT_STORE.equals(tagName)) {
                                // parseBoolean gives true only for "true" in any letter case; "1",
                                // "yes", empty text or null give false.
                                isDefault = Boolean.parseBoolean(text);
                            }
                            break;
                        case XmlPullParser.TEXT:
                            text = xmlPullParser.getText();
                            break;
                        case XmlPullParser.START_TAG:

                            lastTagProcessed = tagName;
                            // stores is created only here, so a header must come before any
                            // properties block for the add below to have a list.
                            if (lastTagProcessed.equals("header")) {
                                mHeader = Header.fromXML(xmlPullParser);
                                stores = new ArrayList<>();
                            }
                            else if (lastTagProcessed.equals(XML_TAG_ENTRY)){
                                // New store seeded with the entry-level values read so far, which
                                // fromXML copies onto the store it returns.
                                store = new FavoriteStore(storeNumber,storeName,isDefault);
                            }
                            else if("m:properties".equals(lastTagProcessed) && store != null) {
                                // The parser comes back on </m:properties>, so the next() below
                                // continues after the block. The returned store, or null on a
                                // parse error, replaces store and is appended.
                                store = (FavoriteStore) store.fromXML(xmlPullParser, null);
                                stores.add(store);
                            }
                            break;
                    }
                    eventType = xmlPullParser.next();
                }
            }
            catch (XmlPullParserException e) {
                Log.e(TAG, "Caught error while parsing!", e);
            }
            catch (IOException e) {
                Log.e(TAG, "Caught error while parsing!", e);
            }
        }
        catch (XmlPullParserException e) {
            Log.e(TAG, "Unable to initialize xml parser");
            didParsingSucceed = false;
        }
        return didParsingSucceed;
    }

    public String toXML(XmlSerializer xml) {
        return null;
    }
}
