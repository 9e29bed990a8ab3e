/*
 * Reads a confirm-identity XML response, taking only its header element and keeping the raw text
 * in rawResponse. fromXML returns null for a null parser or empty text; otherwise setFromXML
 * points the parser at the text, walks its events and hands the parser to Header.fromXML at each
 * header start tag.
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

public class DemoGraphicConfirmIdentityResponseModel extends BaseResponse implements ApiModelInterface {

	protected String rawResponse = null;

	public String toXML(XmlSerializer serializer) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Object fromXML(XmlPullParser parser, String rawXml) {

		if (parser == null || TextUtils.isEmpty(rawXml)) {
			Log.w("ConfirmIdentity", "Warning! fromXML was called with at least one empty parameter");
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

				while (eventType != XmlPullParser.END_DOCUMENT) {
					String eltName = parser.getName();
					switch (eventType) {
						case XmlPullParser.START_TAG:
							if (eltName.equals("header")) {
								mHeader = Header.fromXML(parser);

							}

							break;
					}
					eventType = parser.next();
				}
			} catch (XmlPullParserException e) {
				Log.e("ConfirmIdentity", "Caught error while parsing!", e);
			} catch (IOException e) {
				Log.e("ConfirmIdentity", "Caught error while parsing!", e);
			}
			// Reached after a mid-document parse error too, since that error is only logged; a
			// null result comes only from setInput failing.
			success = true;
		} catch (XmlPullParserException e) {
			Log.e("ConfirmIdentity", "Unable to initialize xml parser");
		}
		return success;
	}
}
