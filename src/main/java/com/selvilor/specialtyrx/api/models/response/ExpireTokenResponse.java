/*
 * Parses an XML reply to a token-expiry request and keeps only its status header. fromXML stores
 * the raw text, points the supplied parser at it and hands off to setFromXML. setFromXML walks the
 * document: it enters the response element, reads a header element with Header.fromXML and skips
 * every other element with all its children. getStatusCode and getStatusDesc then read from that
 * header. tokenType is not read from the XML; it is only set and read through its accessor pair.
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

public class ExpireTokenResponse implements
      ApiResponseInterface,
      ApiModelInterface {

   public static final String TAG = ExpireTokenResponse.class.getName();

   public static final String XML_RESPONSE_TAG = "response";
   public static final String XML_DETAILS_TAG = "details";

   /**
    * Status fields of a reply. The defaults, 0 and "success", match what the outer getters return
    * when there is no header, so a reply without a header reads the same as one that reports
    * success.
    */
   public static class Header {

      public static final String XML_TAG_HEADER = "header";
      public static final String XML_TAG_STATUS_CODE = "statusCode";
      public static final String XML_TAG_STATUS_DESC = "statusDesc";
      public static final String XML_TAG_REF_ID = "refId";
      public static final String XML_TAG_EXP = "exp";

      int       statusCode = 0;
      String    statusDesc = "success";
      String    refId = null;

      public Header() {}

      public int getStatusCode() {
         return statusCode;
      }

      public String getStatusDesc() {
         return statusDesc;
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

      /**
       * Reads header fields from a parser positioned inside the header element. It returns with
       * the parser still on the closing header tag, so the caller's next() moves past it. It
       * returns null on a parser or I/O error, or on a status code that is not a number.
       */
      public static Header fromXML(XmlPullParser xmlPullParser) {
         Header header = new Header();

         xmlPullParser.getName();
         String text = null;

         try {

            // Starts on the header start tag, which no case handles, then steps event by event;
            // each end tag takes the most recent text.
            int eventType = xmlPullParser.getEventType();
            boolean done = false;
            while (eventType != XmlPullParser.END_DOCUMENT && !done) {
               String tagName = xmlPullParser.getName();
               switch (eventType) {
                  case XmlPullParser.END_TAG:
                     if (tagName.equals(XML_TAG_HEADER)) {
                        // Stop on the closing header tag without advancing past it
                        done = true;
                        continue;
                     } else if (tagName.equals(XML_TAG_STATUS_CODE)) {
                        // Integer.valueOf throws NumberFormatException on a non-numeric or empty
                        // code; the catch below turns that into a null header.
                        header.setStatusCode(Integer.valueOf(text));
                     } else if (tagName.equals(XML_TAG_STATUS_DESC)) {
                        header.setStatusDesc(text);
                     } else if (tagName.equals(XML_TAG_REF_ID)) {
                        header.setRefId(text);
                     }
                     break;

                  case XmlPullParser.TEXT:
                     // Only the latest text is kept; the next recognised end tag assigns it to its
                     // field.
                     text = xmlPullParser.getText();
                     break;
               }
               eventType = xmlPullParser.next();
            }
         } catch (XmlPullParserException e) {
            Log.e(TAG, "Caught error while parsing!", e);
            header = null;
         } catch (IOException e) {
            Log.e(TAG, "Caught error while parsing!", e);
            header = null;
         } catch (NumberFormatException e) {
            Log.e(TAG, "Caught error while parsing!", e);
            header = null;
         }
         return header;
      }
   }

   private Header mHeader;
   /**
    * Not filled by parsing; within this class it changes only through setTokenType.
    */
   private int tokenType;

   /**
    * Set by fromXML before parsing starts, so it keeps the text even when parsing then fails.
    */
   private String rawResponse;
   public ExpireTokenResponse() { };

   /**
    * Builds a reply directly from a status, without parsing; refId stays null.
    */
   public ExpireTokenResponse(int code, String desc) {
      mHeader = new Header();
      mHeader.setStatusCode(code);
      mHeader.setStatusDesc(desc);


   }

   /**
    * Consumes a whole element and its nested children, and stops on the element's own end tag so
    * the caller's next() moves past it. Depth counts open elements: for <a><b/>x</a> it goes 1,
    * then 2 at <b>, 1 at </b> and 0 at </a>. The parser must be on a start tag, else
    * IllegalStateException; setFromXML calls this only from its START_TAG branch.
    */
   private void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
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

   @Override
   public Object fromXML(XmlPullParser xml, String rawResponse) {
      // Returns this object filled in, not a new one, or null when an input is empty or parsing
      // fails.
      ExpireTokenResponse instance = this;

      if (xml != null && !TextUtils.isEmpty(rawResponse)) {

         this.rawResponse = rawResponse;

         StringReader reader;

         reader = new StringReader(rawResponse);
         if (instance.setFromXML(xml, reader)) {
            // Do nothing. Success.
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

   @Override
   public int getStatusCode() {
      // mHeader is null until a header is parsed, or after Header.fromXML failed, for example on a
      // status code of "abc"; 0 is reported then.
      if(getmHeader() != null) {
         return getmHeader().getStatusCode();
      }
      return 0;
   }

   @Override
   public String getStatusDesc() {
      // Falls back to "success" with no header, the same value as the Header default.
      if(getmHeader() != null) {
         return getmHeader().getStatusDesc();
      }
      return "success";
   }

   public int getTokenType(){
      return tokenType;
   }

   public Header getmHeader() {
      return mHeader;
   }

   public boolean setFromXML(XmlPullParser xmlPullParser, StringReader reader) {
      boolean didParsingSucceed = true;

      try {
         // A failure in setInput lands in the outer catch and an error while reading lands in the
         // inner one; either makes the result false.
         xmlPullParser.setInput(reader);
         try {
            int eventType = xmlPullParser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
               String tagName = xmlPullParser.getName();
               switch (eventType) {
                  case XmlPullParser.START_TAG:
                     // Only a header at the top level or directly inside response is read, because
                     // any other enclosing element is skipped whole.
                     if (tagName.equals(Header.XML_TAG_HEADER)) {
                        // Header.fromXML leaves the parser on </header>, so the next() below moves
                        // past it; a header that fails to parse is stored as null.
                        mHeader = Header.fromXML(xmlPullParser);
                     }
                     else if (tagName.equals(XML_RESPONSE_TAG)) {
                        // Descend into the response element
                     } else {
                        skip(xmlPullParser);
                     }
                     break;
               }
               eventType = xmlPullParser.next();
            }
         }
         catch (XmlPullParserException e) {
            Log.e(TAG, "Caught error while parsing!", e);
            didParsingSucceed = false;
         }
         catch (IOException e) {
            Log.e(TAG, "Caught error while parsing!", e);
            didParsingSucceed = false;
         }
      }
      catch (XmlPullParserException e) {
         Log.e(TAG, "Unable to initialize xml parser");
         didParsingSucceed = false;
      }
      return didParsingSucceed;
   }

   public void setHeader(Header mHeader) {
      this.mHeader = mHeader;
   }

   public String toXML(XmlSerializer xml) {
      return null;
   }

   public void setTokenType(int tokenType) {
      this.tokenType = tokenType;
   }
}
