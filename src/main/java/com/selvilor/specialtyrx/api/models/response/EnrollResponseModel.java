/*
 * Reads an enrollment XML response into four string values (registration key, registration id,
 * incremental key and random key) plus the header, keeping the raw text. fromXML rejects a null
 * parser or empty text. setFromXML then points the parser at the text and walks its events: a
 * header start tag goes to Header.fromXML, and each of the four end tags takes the most recent
 * text node. Any parse error makes fromXML return null, though values read before the error stay
 * set on this object. toXML returns null.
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

public class EnrollResponseModel extends BaseResponse implements ApiModelInterface {
	private static final String TAG = EnrollResponseModel.class.getCanonicalName();

	private static final String XML_REG_KEY = "registrationKey";
	private static final String XML_REG_ID = "registrationID";
	private static final String XML_INC_KEY = "incrementalKey";
	private static final String XML_RANDOM_KEY = "randomKey";

	/**
	 * Set before parsing, so it holds the text even when fromXML returns null.
	 */
	protected String rawResponse = null;

	private String registrationKey;
	private String registrationID;
	private String incrementalKey;
	private String randomKey;

	/**
	 * @return the registrationKey
	 */
	public String getRegistrationKey() {
		return registrationKey;
	}

	/**
	 * @param registrationKey the registrationKey to set
	 */
	public void setRegistrationKey(String registrationKey) {
		this.registrationKey = registrationKey;
	}

	/**
	 * @return the registrationID
	 */
	public String getRegistrationID() {
		return registrationID;
	}

	/**
	 * @param registrationID the registrationID to set
	 */
	public void setRegistrationID(String registrationID) {
		this.registrationID = registrationID;
	}

	/**
	 * @return the incrementalKey
	 */
	public String getIncrementalKey() {
		return incrementalKey;
	}

	/**
	 * @param incrementalKey the incrementalKey to set
	 */
	public void setIncrementalKey(String incrementalKey) {
		this.incrementalKey = incrementalKey;
	}

	/**
	 * @return the randomKey
	 */
	public String getRandomKey() {
		return randomKey;
	}

	/**
	 * @param randomKey the randomKey to set
	 */
	public void setRandomKey(String randomKey) {
		this.randomKey = randomKey;
	}

	public String toXML(XmlSerializer serializer) {
		return null;
	}

	@Override
	public Object fromXML(XmlPullParser parser, String rawXml) {
		if ((parser == null) || TextUtils.isEmpty(rawXml)) {
			Log.w(TAG, "Warning! fromXML was called with at least one empty parameter");
			return null;
		}

		rawResponse = rawXml;
		if (setFromXML(parser, new StringReader(rawXml))) {
			return this;
		}

		return null;
	}

	private boolean setFromXML(XmlPullParser parser, StringReader reader) {
		boolean success = false;

		try {
			parser.setInput(reader);

			try {
				int eventType = parser.getEventType();

				// Latest text node; an element with no text of its own, such as <randomKey/>,
				// takes whatever text was read before it.
				String text = null;
				while (eventType != XmlPullParser.END_DOCUMENT) {
					String eltName = parser.getName();
					switch (eventType) {
						case XmlPullParser.START_TAG:
							if (eltName.equals("header")) {
								// Header.fromXML reads from the same parser, so the events it
								// consumes are not seen by this loop.
								mHeader = (Header) Header.fromXML(parser);
							}
							break;
						case XmlPullParser.END_TAG:
							// Names are matched exactly and case-sensitively, so registrationId
							// would not match registrationID.
							if (XML_INC_KEY.equals(eltName)) {
								setIncrementalKey(text);
							} else if (XML_REG_ID.equals(eltName)) {
								setRegistrationID(text);
							} else if (XML_REG_KEY.equals(eltName)) {
								setRegistrationKey(text);
							} else if (XML_RANDOM_KEY.equals(eltName)) {
								setRandomKey(text);
							}
							break;
						case XmlPullParser.TEXT:
							text = parser.getText();
							break;
					}

					eventType = parser.next();
				}
			} catch (XmlPullParserException e) {
				// These errors are logged at debug level and make the method return false, so
				// fromXML returns null.
				Log.d(TAG, "Caught error while parsing!", e);
				return false;
			} catch (IOException e) {
				Log.d(TAG, "Caught error while parsing!", e);
				return false;
			}

			// Parse errors after setInput are logged and reported as failure; reaching here
			// means the document was read to its end.
			success = true;
		} catch (XmlPullParserException e) {
			Log.d(TAG, "Unable to initialize xml parser");
		}

		return success;
	}
}
