/*
 * Reads a device-preferences XML response into the header and an operationName value, keeping the
 * raw text in rawResponse. fromXML returns null for a null parser or empty text. Otherwise
 * setFromXML walks the events, passes the parser to Header.fromXML at a header start tag and sets
 * operationName from the last text node at its end tag. toXML returns null instead of writing XML.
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

import app.request.DevicePreferencesRequest;

public class DevicePreferencesResponseModel extends BaseResponse implements ApiModelInterface {
	/**
	 * Holds the canonical name of DevicePreferencesRequest, so this class logs under that
	 * request's name.
	 */
	private static final String TAG = DevicePreferencesRequest.class.getCanonicalName();

	private static final String XML_OPERATION_NAME = "operationName";

	protected String rawResponse = null;

	private String operationName;

	public DevicePreferencesResponseModel() {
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

				String text = null;
				while (eventType != XmlPullParser.END_DOCUMENT) {
					String eltName = parser.getName();
					switch (eventType) {
						case XmlPullParser.START_TAG:
							if (eltName.equals("header")) {
								mHeader = (BaseResponse.Header) BaseResponse.Header.fromXML(parser);

							}
							break;
						case XmlPullParser.END_TAG:
							if (eltName.equals(XML_OPERATION_NAME)) {
								setOperationName(text);
							}
							break;
						case XmlPullParser.TEXT:
							text = parser.getText();
							break;

					}

					eventType = parser.next();
				}
			} catch (XmlPullParserException e) {
				Log.e(TAG, "Caught error while parsing!", e);
			} catch (IOException e) {
				Log.e(TAG, "Caught error while parsing!", e);
			}

			// Set after a mid-document parse error too, since that error is only logged; a null
			// result comes only from setInput failing.
			success = true;
		} catch (XmlPullParserException e) {
			Log.d(TAG, "Unable to initialize xml parser");
		}

		return success;
	}


	/**
	 * @return the operationName
	 */
	public String getOperationName() {
		return operationName;
	}

	/**
	 * @param operationName the operationName to set
	 */
	public void setOperationName(String operationName) {
		this.operationName = operationName;
	}

}
