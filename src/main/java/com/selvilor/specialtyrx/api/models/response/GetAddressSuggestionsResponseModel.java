/*
 * Parses an address-suggestion reply into parallel string lists: names, admin districts, the
 * county list filled from AdminDistrict2, latitudes and longitudes. fromXML points the parser at
 * the raw text, and setFromXML makes one flat pass over it. Whenever a matching element closes,
 * wherever it sits in the tree, the pass appends the latest text to that element's list. When each
 * Address element closes, the pass pads the district and county lists so their indexes line up
 * with the names list. Callers read the lists through the getters.
 */
package com.selvilor.specialtyrx.api.models.response;

import android.text.TextUtils;
import android.util.Log;

import com.selvilor.specialtyrx.api.interfaces.ApiModelInterface;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class GetAddressSuggestionsResponseModel extends BaseResponse
      implements ApiModelInterface {
   private static final String TAG =
         GetAddressSuggestionsResponseModel.class.getName();

   // General
   public static final String XML_TAG_NAME = "Name";
   public static final String XML_TAG_LATITUDE = "Latitude";
   public static final String XML_TAG_LONGITUDE = "Longitude";
   public static final String XML_TAG_ADDRESS = "Address";
   public static final String XML_TAG_ADMIN_DISTRICT = "AdminDistrict";
   public static final String XML_TAG_ADMIN_DISTRICT_2 = "AdminDistrict2";

   /**
    * All five lists are created once per object, so parsing twice into the same instance appends
    * to what is already there.
    */
   private ArrayList<String> addressSuggestions = new ArrayList<String>();
   private ArrayList<String> adminDistricts = new ArrayList<String>();
   private ArrayList<String> county = new ArrayList<String>();
   private ArrayList<String> latitude = new ArrayList<String>();
   private ArrayList<String> longitude = new ArrayList<String>();

   public GetAddressSuggestionsResponseModel() {
      super();
   }

   @Override
   public Object fromXML(XmlPullParser xml, String rawResponse) {
      // Returns this object filled in, or null on an empty input or a false result from
      // setFromXML.
      GetAddressSuggestionsResponseModel instance = this;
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
    * Returns the list itself, not a copy, so changes by the caller show up here.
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
    * A parse error in the middle of the document is logged and returns false, so partly read
    * lists are not reported as a success.
    */
   private boolean setFromXML(XmlPullParser xmlPullParser, StringReader reader) {
      boolean didParsingSucceed = true;
      String text = null;

      try {
         xmlPullParser.setInput(reader);
         try {
            int eventType = xmlPullParser.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {
               String tagName = xmlPullParser.getName();
               switch (eventType) {
                  case XmlPullParser.END_TAG:
                     // These names match ignoring case, so "name" or "NAME" also count; the header
                     // check below is case-sensitive.
                     if ("Name".equalsIgnoreCase(tagName)) {
                        addressSuggestions.add(text);
                     } else if ("Latitude".equalsIgnoreCase(tagName)) {
                        latitude.add(text);
                     } else if ("Longitude".equalsIgnoreCase(tagName)) {
                        longitude.add(text);
                     } else if ("AdminDistrict".equalsIgnoreCase(tagName)) {
                        adminDistricts.add(text);
                     } else if ("AdminDistrict2".equalsIgnoreCase(tagName)) {
                        county.add(text);
                     } else if ("Address".equalsIgnoreCase(tagName)) {
                        // Each Address must add one district and one county, and "" is added where
                        // it had none. Example: Address 1 has Name A, AdminDistrict X and
                        // AdminDistrict2 Y; Address 2 has only Name B. When Address 2 closes,
                        // names are [A, B], districts [X] and county [Y]. Both sizes differ from
                        // 2, so each gets "" and they become [X, ""] and [Y, ""]. Latitude and
                        // longitude are not padded.
                        if (addressSuggestions.size() != adminDistricts.size()) {
                           adminDistricts.add("");
                        }
                        if (addressSuggestions.size() != county.size()) {
                           county.add("");
                        }
                     }
                     break;
                  case XmlPullParser.TEXT:
                     text = xmlPullParser.getText();
                     break;
                  case XmlPullParser.START_TAG:
                     if (tagName.equals("header")) {
                        // Stored in the mHeader field inherited from BaseResponse.
                        mHeader = BaseResponse.Header.fromXML(xmlPullParser);
                     }
                     break;
               }
               eventType = xmlPullParser.next();
            }
         } catch (XmlPullParserException e) {
            Log.e(TAG, "Caught error while parsing!", e);
            didParsingSucceed = false;
         } catch (IOException e) {
            Log.e(TAG, "Caught error while parsing!", e);
            didParsingSucceed = false;
         }
      } catch (XmlPullParserException e) {
         Log.e(TAG, "Unable to initialize xml parser");
         didParsingSucceed = false;
      }
      return didParsingSucceed;
   }

   public String toXML(XmlSerializer xml) {
      return null;
   }
}
