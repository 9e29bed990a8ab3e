/*
 * Parses the XML answer to a login into a status header, the user's names, date of birth, two
 * compControl values, patient addresses, encoded patient identifiers and patient identifiers.
 * fromXML keeps the raw text and passes a reader over it to setFromXML, which walks the parser
 * events and hands the shared parser to each section's static fromXML; those read to the section's
 * closing tag and stop there. Tags outside IMPORTANT_XML_TAGS are skipped with their whole
 * subtree. Leaf values come from the last text event at each end tag, and the first name is also
 * saved to shared preferences.
 */
package com.selvilor.specialtyrx.api.models.response;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.selvilor.specialtyrx.SpecialtyRxApp;
import com.selvilor.specialtyrx.api.interfaces.ApiModelInterface;
import com.selvilor.specialtyrx.api.interfaces.ApiResponseInterface;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * Login Response
 * 
 */
public class LoginResponse implements ApiModelInterface, ApiResponseInterface {

	/**
	 * Each of these stays null until its element appears in the parsed response.
	 */
	PatientAddresses mAddresses;
	specialtyUserEnc mSpecilityUserEnc;
	patientidentifierRoot mpatientIdentifierRoot;

	Header mHeader;
	String mUserDateOfBirth;
	Pair<String, String> mUserFirstAndLastName;
	String mCompControlAction;
	String mCompControlInactive;

	/**
	 * Stored by fromXML so toString returns the exact text that was parsed.
	 */
	String rawResponse;

	/**
	 * XML TAGS
	 */
	public static final String XML_RESPONSE_TAG = "response";
	/**
	 * Both root names are listed as important so the main loop descends into either form of the
	 * response.
	 */
	public static final String XML_RESPONSE_TAGV2 = "authenticateResponse";
	public static final String XML_TAG_COMP_CONTROL_ACTION = "compControlAction";
	public static final String XML_TAG_COMP_CONTROL_INACTIVE = "compControlInactive";
	public static final String XML_TAG_DETAILS = "details";
	public static final String XML_TAG_DOB = "dateOfBirth";
	public static final String XML_TAG_FIRST_NAME = "firstName";
	public static final String XML_TAG_LAST_NAME = "lastName";
	public static final String XML_TAG_PATIENT_PROFILE = "patientProfile";
	public static final String XML_TAG_SPECIALTY_USER = "specialtyUser";

	@Override
	public Object fromXML(XmlPullParser emitter, String rawResponse) {

		if (emitter == null || TextUtils.isEmpty(rawResponse)) {
			Log.w(TAG, "Warning! fromXML was called with at least one empty parameter");

			return null;
		}

		this.rawResponse = rawResponse;
		
		if (setFromXML(emitter, new StringReader(rawResponse))) {
			return this;
		} else {
			return null;
		}
	}

	/**
	 * Get the {@link PatientAddresses}
	 * 
	 * @return {@link PatientAddresses}
	 */
	public PatientAddresses getAddresses() {
		return mAddresses;
	}

	/**
	 * Get the compControlAction
	 * 
	 * @return
	 */
	public String getCompControlAction() {
		return mCompControlAction;
	}

	/**
	 * Get the compControlInactive
	 * 
	 * @return
	 */
	public String getCompControlInactive() {
		return mCompControlInactive;
	}

	/**
	 * Get the {@link Header}
	 * 
	 * @return {@link Header}
	 */
	public Header getHeader() {
		return mHeader;
	}

	/**
	 * Get the {@link specialtyUserEnc}
	 * 
	 * @return {@link specialtyUserEnc}
	 */
	public specialtyUserEnc getSpecialityUserEnc() {
		return mSpecilityUserEnc;
	}

	/**
	 * Get the status code from the header
	 * 
	 * @return the status code, or -1 if there is no header
	 */
	@Override
	public int getStatusCode() {
		if (getHeader() != null) {
			return getHeader().getStatusCode();
		} else {
			return -1;
		}
	}

	/**
	 * Get status description
	 * 
	 * @return the status description, or null if there is no header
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
	 * Get the date of birth of the user
	 * 
	 * @return
	 */
	public String getUserDateOfBirth() {
		return mUserDateOfBirth;
	}

	/**
	 * Get the user's first and last name in a pair.
	 * 
	 * @return
	 */
	public Pair<String, String> getUserFirstAndLastName() {
		return mUserFirstAndLastName;
	}

	public patientidentifierRoot getpatientIdentifierRoot() {
		return mpatientIdentifierRoot;
	}

	/**
	 * Parse the response data into the provided object. Returns true if
	 * success, otherwise false.
	 * 
	 * @param parser
	 * @param stringReader
	 */
	public boolean setFromXML(XmlPullParser parser, StringReader stringReader) {
		// True is set only after END_DOCUMENT is reached; any XmlPullParserException or
		// IOException leaves false, while fields already assigned keep their values.
		boolean result = false;

		try {
			parser.setInput(stringReader);

			try {
				int eventType = parser.getEventType();
				// Kept local so the name pair is built only once both names from this document are
				// known, in either order.
				String firstNameVal = null;
				String lastNameVal = null;
				Log.i("DebugTag", "Going to parse");

				String text = null;

				while (eventType != XmlPullParser.END_DOCUMENT) {
					String name = parser.getName();

					// getName returns null for text events, so tag names are compared only inside
					// the START_TAG and END_TAG cases.
					switch (eventType) {
					case XmlPullParser.START_TAG:
						// The header check comes before the filter because "header" is not in
						// IMPORTANT_XML_TAGS; moved after it, the header would be skipped.
						if (name.equals(Header.XML_TAG_HEADER)) {
							mHeader = Header.fromXML(parser);
						} else if (!IMPORTANT_XML_TAGS.contains(name)) {
							skip(parser);
						} else if (PatientAddresses.XML_TAG_PATIENT_ADDRESSES.equals(name)) {
							// The section parsers stop on their own closing tag, so the next() at
							// the end of this loop moves past it.
							mAddresses = PatientAddresses.fromXML(parser);
						} else if (specialtyUserEnc.XML_TAG_SPECIALITY_USER_ENC.equals(name)) {
							mSpecilityUserEnc = specialtyUserEnc.fromXML(parser);
						} else if (patientidentifierRoot.XML_TAG_PATIENT_IDENTIFIER_ROOT.equals(name)) {
							mpatientIdentifierRoot
									= patientidentifierRoot
									.fromXML(parser);
						}

						break;
					case XmlPullParser.TEXT:
						text = parser.getText();
						break;

					case XmlPullParser.END_TAG:
						if (XML_TAG_FIRST_NAME.equals(name)) {
                            // Stored in the private "USERNAME_FIRST" preferences under
                            // "firstName"; commit writes synchronously before parsing goes on.
                            SharedPreferences appPrefs = SpecialtyRxApp.getInstance().getSharedPreferences(
                                    "USERNAME_FIRST", Context.MODE_PRIVATE);
                            SharedPreferences.Editor e = appPrefs.edit();
                            e.putString("firstName", text);
                            e.commit();

							firstNameVal = text;
							// Whichever name arrives second builds the pair: with firstName "A"
							// then lastName "B", nothing is set here and the pair ("A", "B") is
							// made at lastName's end tag.
							if (lastNameVal != null) {
								mUserFirstAndLastName = new Pair<String, String>(
										firstNameVal, lastNameVal);
							}
						} else if (XML_TAG_LAST_NAME.equals(name)) {
							lastNameVal = text;

							if (firstNameVal != null) {
								mUserFirstAndLastName = new Pair<String, String>(
										firstNameVal, lastNameVal);
							}

						} else if (XML_TAG_DOB.equals(name)) {
							// A null text keeps any earlier value instead of clearing it.
							if (text != null) {
								mUserDateOfBirth = text;
							}
						} else if (XML_TAG_COMP_CONTROL_ACTION.equals(name)) {
							if (text != null) {
								mCompControlAction = text;
							}
						} else if (XML_TAG_COMP_CONTROL_INACTIVE.equals(name)) {
							if (text != null) {
								mCompControlInactive = text;
							}
						}
						break;
					}

					eventType = parser.next();
				}

				result = true;
			} catch (XmlPullParserException e) {
				Log.e(TAG, "Caught error while parsing!", e);
			} catch (IOException e) {
				Log.e(TAG, "Caught error while parsing!", e);
			}
		} catch (XmlPullParserException e) {
			Log.e(TAG, "Unable to initialize xml parser");
		}

		return result;
	}

	/**
	 * Set the {@link Header}
	 * 
	 * @param header
	 *            {@link Header}
	 */
	public void setHeader(Header header) {
		mHeader = header;
	}

	/**
	 * Set the {@link specialtyUserEnc}
	 * 
	 * @param user
	 *            {@link specialtyUserEnc}
	 */
	public void setSpecilityUserEnc(specialtyUserEnc user) {
		mSpecilityUserEnc = user;
	}

	/**
	 * Set the userFirst and Last Name
	 * 
	 * @param userFirstAndLastName
	 */
	public void setUserFirstAndLastName(
			Pair<String, String> userFirstAndLastName) {
		mUserFirstAndLastName = userFirstAndLastName;
	}

	/**
	 * Builds a response holding only a status code and description in a new header, with no
	 * parsing and rawResponse left null.
	 */
	public LoginResponse(int statusCode, String statusDesc) {
		mHeader = new LoginResponse.Header();
		mHeader.setStatusCode(statusCode);
		mHeader.setStatusDesc(statusDesc);
	}

	public LoginResponse() {
	}
	
	/**
	 * Names whose subtrees the main loop enters; any other start tag except header is skipped as a
	 * whole. Filled once in the static block below.
	 */
	private static final ArrayList<String> IMPORTANT_XML_TAGS;

	/**
	 * Must be called on a START_TAG, else IllegalStateException. Counts nesting depth and returns
	 * on the matching END_TAG: for <a><b/></a> depth goes 1, 2, 1, 0 and the parser stops on </a>.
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

	static {
		IMPORTANT_XML_TAGS = new ArrayList<>();
		IMPORTANT_XML_TAGS.add(XML_RESPONSE_TAG);
		IMPORTANT_XML_TAGS.add(XML_RESPONSE_TAGV2);
		IMPORTANT_XML_TAGS.add(XML_TAG_DETAILS);
		IMPORTANT_XML_TAGS.add(XML_TAG_SPECIALTY_USER);
		IMPORTANT_XML_TAGS.add( XML_TAG_PATIENT_PROFILE);
		IMPORTANT_XML_TAGS.add(XML_TAG_FIRST_NAME);
		IMPORTANT_XML_TAGS.add(XML_TAG_LAST_NAME);
		IMPORTANT_XML_TAGS.add(XML_TAG_DOB);
		IMPORTANT_XML_TAGS.add(PatientAddresses.XML_TAG_PATIENT_ADDRESSES);
		IMPORTANT_XML_TAGS.add(PatientAddresses.PatientAddress.XML_TAG_PATIENTS_ADDRESS);
		IMPORTANT_XML_TAGS.add(XML_TAG_COMP_CONTROL_ACTION);
		IMPORTANT_XML_TAGS.add(XML_TAG_COMP_CONTROL_INACTIVE);
		IMPORTANT_XML_TAGS.add(specialtyUserEnc.XML_TAG_SPECIALITY_USER_ENC);
		IMPORTANT_XML_TAGS.add((specialtyUserEnc.patientIdentifierEnc.XML_TAG_PATIENTIDENTIFIER_ENC));
		IMPORTANT_XML_TAGS.add(patientidentifierRoot.XML_TAG_PATIENT_IDENTIFIER_ROOT);
	}

	@Override
	public String toString() {
		return rawResponse;
	}

	public String toXML(XmlSerializer emitter) {
		return null;
	}

	/**
	 * Data model for header containing status codes
	 * 
	 */
	public static class Header  {

		/*
		 * START, PROPERTIES
		 */
		int statusCode = -1;
		/**
		 * statusCode starts at -1 and these strings at null, so any element missing from the
		 * header keeps its default.
		 */
		String statusDesc = null;
		String refId = null;
		String tokenId = null;
		String accessToken = null;
		/*
		 * END, PROPERTIES
		 */

		/*
		 * START, XML TAGS AND BUILDER SECTION FOR THIS CLASS
		 */
		/**
		 * XML tags that will be used to generated this modelCollection
		 */
		public static final String XML_TAG_HEADER = "header";
		public static final String XML_TAG_STATUS_CODE = "statusCode";
		public static final String XML_TAG_STATUS_DESC = "statusDesc";
		public static final String XML_TAG_REF_ID = "refId";
		public static final String XML_TAG_TOKEN_ID = "tokenID";
		public static final String XML_TAG_ACCESS_TOKEN = "access_token";
		/*
		 * END, XML TAGS AND BUILDER SECTION FOR THIS CLASS
		 */

		/*
		 * START, GETTER SECTION FOR THIS CLASS
		 */
		/**
		 * Return the status code in the response. If the status code could not
		 * be retrieved from the response than the status code will be -1.
		 * 
		 * @return Status code
		 */
		public int getStatusCode() {
			return statusCode;
		}

		/**
		 * Return the status description of the response. If the status
		 * description code could not be retrieved from the response than the
		 * status description code will be null.
		 * 
		 * @return Status description
		 */
		public String getStatusDesc() {
			return statusDesc;
		}

		public String getTokenId() {
			return tokenId;
		}

		public String getAccessToken() {
			return accessToken;
		}

        /*
             * END, GETTER SECTION FOR THIS CLASS
		 */

		public void setAccessToken(String id) {
			accessToken = id;
		}

		public void setRefId(String id) {
			refId = id;
		}

		public void setStatusCode(int identifier) {
			statusCode = identifier;
		}

		public void setStatusDesc(String identifier) {
			statusDesc = identifier;
		}

		/**
		 * Set the tokenId
		 * 
		 * @param identifier
		 */
		public void setTokenId(String identifier) {
			tokenId = identifier;
		}

		/**
		 * Expects the parser on the header start tag and leaves it on the matching end tag;
		 * returns null on a parse error. The parser must not be null, since getName is called on
		 * it at once.
		 */
		public static Header fromXML(XmlPullParser emitter) {

			Header result = new Header();
			emitter.getName();
			
			boolean doContinue = true;

			try {
				int eventType = emitter.getEventType();

				// Holds the most recent text event; each field's end tag takes it, so
				// <statusDesc>OK</statusDesc> sets statusDesc to "OK".
				String text = null;

				while (eventType != XmlPullParser.END_DOCUMENT
						&& doContinue) {
					String name = emitter.getName();

					switch (eventType) {
					case XmlPullParser.TEXT:
						text = emitter.getText();
						break;

					case XmlPullParser.END_TAG:

						if (name.equals(XML_TAG_HEADER)) {
							// Stop on the closing tag without advancing the parser
							doContinue = false;
							continue;
						} else if (name.equals(XML_TAG_STATUS_CODE)) {
							
							// The status code text is converted with Integer.valueOf. A numeric
							// string such as "200" sets 200; a missing or blank one leaves -1.
							if (text != null && text.trim().length() > 0)
								result.setStatusCode(Integer.valueOf(text.trim()));
						} else if (name.equals(XML_TAG_STATUS_DESC)) {
							result.setStatusDesc(text);
						} else if (name.equals(XML_TAG_REF_ID)) {
							result.setRefId(text);
						} else if (name.equals(XML_TAG_TOKEN_ID)) {
							result.setTokenId(text);
						} else if (name.equals(XML_TAG_ACCESS_TOKEN)) {
							result.setAccessToken(text);
						}
						break;
					}

					eventType = emitter.next();
				}
			} catch (XmlPullParserException e) {
				Log.e(TAG, "Caught error while parsing!", e);
				return null;
			} catch (IOException e) {
				Log.e(TAG, "Caught error while parsing!", e);
				return null;
			}

			return result;
		}

	}

	/**
	 * Data model for the patient's addresses
	 * 
	 */
	public static class PatientAddresses {

		/*
		 * START, PROPERTIES
		 */
		protected List<PatientAddress> patientAddressList = new ArrayList<PatientAddress>();

		/*
		 * START, XML TAGS AND BUILDER SECTION FOR THIS CLASS
		 */
		/**
		 * XML tags that will be used to generated this modelCollection
		 */
		public static final String XML_TAG_PATIENT_ADDRESSES = "patientsAddresses";

		/**
		 * Instance of this class PatientAddress
		 * 
		 */
		public static class PatientAddress {

			
			/**
			 * XML Tags for this entry
			 */
			public static final String XML_TAG_PATIENTS_ADDRESS = "patientsAddress";
			public static final String XML_TAG_ADDRESS_LINE_1 = "addressLine1";
			public static final String XML_TAG_ADDRESS_LINE_2 = "addressLine2";
			public static final String XML_TAG_CITY = "city";
			public static final String XML_TAG_STATE = "state";
			public static final String XML_TAG_ZIP_CODE = "zipCode";
			public static final String XML_TAG_ADDRESS_TYPE = "addressType";

			/**
			 * PROPERTIES for this Entry
			 */
			protected String addressLine1 = null;
			protected String addressLine2 = null;
			protected String city = null;
			protected String state = null;
			protected String zipCode = null;
			protected String addressType = null;

			/**
			 * GETTER for the objects
			 */
			public String getAddressLine1() {
				return addressLine1;
			}

			public String getAddressLine2() {
				return addressLine2;
			}
			
			public String getAddressType() {
				return addressType;
			}

			public String getCity() {
				return city;
			}

			public String getState() {
				return state;
			}

			public String getZipCode() {
				return zipCode;
			}
			

			/**
			 * SETTER for the objects
			 */
			public void setAddressLine1(String addressLine1) {
				this.addressLine1 = addressLine1;
			}

			public void setAddressLine2(String addressLine2) {
				this.addressLine2 = addressLine2;
			}
			
			public void setAddressType(String addressType) {
				this.addressType = addressType;
			}

			public void setCity(String city) {
				this.city = city;
			}

			public void setState(String state) {
				this.state = state;
			}

			public void setZipCode(String zipCode) {
				this.zipCode = zipCode;
			}

			
		}

	
		/*
		 * END, XML TAGS AND BUILDER SECTION FOR THIS CLASS
		 */

		/*
		 * START, SUPPORTING METHODS
		 */

		public void addAddress(PatientAddress address) {
			// Recreates the list if it was set to null; null addresses are ignored, so an address
			// end tag with no entry started adds nothing.
			if (patientAddressList == null) {
				patientAddressList = new ArrayList<PatientAddress>();
			}
			if (address != null)
				patientAddressList.add(address);
		}
		

		/**
		 * Generate the PatientAddresses object from the given XML
		 * 
		 * @param emitter
		 * @return
		 */
		public static PatientAddresses fromXML(XmlPullParser emitter) {

			// A null parser yields an empty object rather than null, while a parse error yields
			// null. The parser must sit on the patientsAddresses start tag and is left on its end
			// tag.
			PatientAddresses result = new PatientAddresses();
			if (emitter != null) {
				emitter.getName();
				
				boolean doContinue = true;

				try {
					int eventType = emitter.getEventType();
					PatientAddress tmpAddress = null;
					String text = null;
					while (eventType != XmlPullParser.END_DOCUMENT && doContinue) {
						
						String name = emitter.getName();

						switch (eventType) {
						case XmlPullParser.START_TAG:
						
							// Clearing text at each start tag makes an empty element such as
							// <addressLine2/> store null instead of the previous field's text.
							text = null;
							if (name.equals(PatientAddress.XML_TAG_PATIENTS_ADDRESS)) {
								// Each patientsAddress start tag begins a new entry; child values
								// go onto it and it is added at its end tag, so two entries give a
								// list of two in document order.
								tmpAddress=new PatientAddress();
							}
							break;
						case XmlPullParser.TEXT:
							text = emitter.getText();
							break;

						case XmlPullParser.END_TAG:
							
							if (name.equals(XML_TAG_PATIENT_ADDRESSES)) {
								// Stop on the closing tag without advancing the parser
								doContinue = false;
								continue;
							} else if (name.equals(PatientAddress.XML_TAG_PATIENTS_ADDRESS)) {
								result.addAddress(tmpAddress);
							} else if (name.equals(PatientAddress.XML_TAG_ADDRESS_LINE_1)) {
								// Child fields seen before any patientsAddress start tag are
								// dropped because no entry exists yet.
								if (tmpAddress != null) {
									tmpAddress.setAddressLine1(text);
								}
							} else if (name.equals(PatientAddress.XML_TAG_ADDRESS_LINE_2)) {
								if (tmpAddress != null) {
									tmpAddress.setAddressLine2(text);
								}
							} else if (name.equals(PatientAddress.XML_TAG_CITY)) {
								if (tmpAddress != null) {
									tmpAddress.setCity(text);
								}
							} else if (name.equals(PatientAddress.XML_TAG_STATE)) {
								if (tmpAddress != null) {
									tmpAddress.setState(text);
								}
							} else if (name.equals(PatientAddress.XML_TAG_ZIP_CODE)) {
								if (tmpAddress != null) {
									tmpAddress.setZipCode(text);
								}
							} else if (name.equals(PatientAddress.XML_TAG_ADDRESS_TYPE)) {
								if (tmpAddress != null) {
									tmpAddress.setAddressType(text);
								}
							} 
							
							break;
						}

						eventType = emitter.next();
						
					}
					
					} catch (XmlPullParserException e) {
						Log.e(TAG, "Caught error while parsing!", e);
						return null;
					} catch (IOException e) {
						Log.e(TAG, "Caught error while parsing!", e);
						return null;
					}
				
			}

			return result;
		}
		
		
		public List<PatientAddress> getPatientAddressList() {
			return patientAddressList;
		}

	}

	/**
	 * Holds the list of encoded identifier entries, each with a source system name and key value,
	 * read from the specialtyUserEnc section.
	 */
	public static class specialtyUserEnc {

		protected List<patientIdentifierEnc> patientIdentifierEncList = new ArrayList<patientIdentifierEnc>();
		public static final String XML_TAG_SPECIALITY_USER_ENC = "specialtyUserEnc";

		/**
		 * Instance of this class patientIdentifierEnc
		 * 
		 */
		public static class patientIdentifierEnc {

			protected String sourceSystemNameEnc = null;
			protected String sourceSystemKeyValueEnc = null;

			/**
			 * XML Tags for this entry
			 */
			public static final String XML_TAG_PATIENTIDENTIFIER_ENC = "patientIdentifierEnc";
			public static final String XML_TAG_SOURCE_SYSTEM_ENC = "sourceSystemNameEnc";
			public static final String XML_TAG_SOURCE_SYSTEM_KEY_VAL = "sourceSystemKeyValueEnc";

			public String getSourceSystemNameEnc() {
				return sourceSystemNameEnc;
			}

			public String getSourceSystemKeyValueEnc() {
				return sourceSystemKeyValueEnc;
			}

			public void setSourceSystemNameEnc(String sourceSystemNameEnc) {
				this.sourceSystemNameEnc = sourceSystemNameEnc;
			}

			public void setSourceSystemKeyValueEnc(
					String sourceSystemKeyValueEnc) {
				this.sourceSystemKeyValueEnc = sourceSystemKeyValueEnc;
			}

		}

		public static specialtyUserEnc fromXML(XmlPullParser emitter) {

			// A null parser gives an empty object, a parse error gives null, and the parser is
			// left on the section's closing tag for the caller's loop.
			specialtyUserEnc result = new specialtyUserEnc();
			if (emitter != null) {
				emitter.getName();
				
				boolean doContinue = true;

				try {
					int eventType = emitter.getEventType();
					patientIdentifierEnc tmpEnc = null;
					String text = null;
					while (eventType != XmlPullParser.END_DOCUMENT && doContinue) {
						String name = emitter.getName();

						switch (eventType) {
						case XmlPullParser.START_TAG:
							// Each patientIdentifierEnc start tag begins a new entry, which is
							// added to the list at its end tag.
							if (name.equals(patientIdentifierEnc.XML_TAG_PATIENTIDENTIFIER_ENC)) {
								tmpEnc=new patientIdentifierEnc();
							}
							break;
						case XmlPullParser.TEXT:
							text = emitter.getText();
							break;

						case XmlPullParser.END_TAG:
							if (name.equals(XML_TAG_SPECIALITY_USER_ENC)) {
								// Stop on the closing tag without advancing the parser
								doContinue = false;
								continue;
							} else if (name.equals(patientIdentifierEnc.XML_TAG_PATIENTIDENTIFIER_ENC)) {
								result.addpatientIdentifierEnc(tmpEnc);
							} else if (name.equals(patientIdentifierEnc.XML_TAG_SOURCE_SYSTEM_ENC)) {
								if (tmpEnc != null) {
									tmpEnc.setSourceSystemNameEnc(text);
								}
							} else if (name.equals(patientIdentifierEnc.XML_TAG_SOURCE_SYSTEM_KEY_VAL)) {
								if (tmpEnc != null) {
									tmpEnc.setSourceSystemKeyValueEnc(text);
								}
							}
							
							break;
						}

						eventType = emitter.next();

					}
				} catch (XmlPullParserException e) {
					Log.e(TAG, "Caught error while parsing!", e);
					return null;
				} catch (IOException e) {
					Log.e(TAG, "Caught error while parsing!", e);
					return null;
				}
			}
			
			

			return result;
		}

		/**
		 * Recreates a null list before adding; null entries are ignored.
		 */
		public void addpatientIdentifierEnc(patientIdentifierEnc address) {
			if (patientIdentifierEncList == null) {
				patientIdentifierEncList = new ArrayList<patientIdentifierEnc>();
			}
			if (address != null)
				patientIdentifierEncList.add(address);
		}

		public List<patientIdentifierEnc> getpatientIdentifierEnc() {
			return patientIdentifierEncList;
		}
	}

	/**
	 * Data model for the patient identifiers
	 * 
	 */
	public static class patientidentifierRoot {

		/**
		 * Filled in document order by fromXML, one entry for each patientIdentifier element that
		 * had a start tag.
		 */
		protected List<patientIdentifier> patientIdentifierList = new ArrayList<patientIdentifier>();
		public static final String XML_TAG_PATIENT_IDENTIFIER_ROOT = "patientIdentifiers";

		/**
		 * Instance of this class patientIdentifier
		 * 
		 */
		public static class patientIdentifier {

			protected String sourceSystemName = null;

			/**
			 * XML Tags for this entry
			 */
			public static final String XML_TAG_PATIENTIDENTIFIER = "patientIdentifier";
			public static final String XML_TAG_SOURCE_SYSTEM = "sourceSystemName";

			public String getSourceSystemName() {
				return sourceSystemName;
			}

			public void setSourceSystemName(String sourceSystemName) {
				this.sourceSystemName = sourceSystemName;
			}
		}

		public void addpatientIdentifier(patientIdentifier address) {
			if (patientIdentifierList == null) {
				patientIdentifierList = new ArrayList<patientIdentifier>();
			}
			if (address != null)
				patientIdentifierList.add(address);
		}
		public List<patientIdentifier> getpatientIdentifier() {
			return patientIdentifierList;
		}

		public static patientidentifierRoot fromXML(XmlPullParser emitter) {

			// A null parser gives an empty object and a parse error gives null; reading stops on
			// the section's closing tag so the caller continues after it. Only sourceSystemName is
			// read from each entry.
			patientidentifierRoot result = new patientidentifierRoot();
			if (emitter != null) {
				emitter.getName();
				
				boolean doContinue = true;

				try {
					int eventType = emitter.getEventType();
					patientIdentifier tmpIdentifier = null;
					String text = null;
					while (eventType != XmlPullParser.END_DOCUMENT && doContinue) {
						String name = emitter.getName();
						switch (eventType) {
						case XmlPullParser.START_TAG:
							
							if (name.equals(patientIdentifier.XML_TAG_PATIENTIDENTIFIER)) {
								tmpIdentifier=new patientIdentifier();
							}
							break;
						case XmlPullParser.TEXT:
							text = emitter.getText();
							break;

						case XmlPullParser.END_TAG:
							if (name.equals(XML_TAG_PATIENT_IDENTIFIER_ROOT)) {
								// Stop on the closing tag without advancing the parser
								doContinue = false;
								continue;
							} else if (name.equals(patientIdentifier.XML_TAG_PATIENTIDENTIFIER)) {
								result.addpatientIdentifier(tmpIdentifier);
							} else if (name.equals(patientIdentifier.XML_TAG_SOURCE_SYSTEM)) {
								if (tmpIdentifier != null) {
									tmpIdentifier.setSourceSystemName(text);
								}
							}
							break;
						}

						eventType = emitter.next();
					}
				} catch (XmlPullParserException e) {
					Log.e(TAG, "Caught error while parsing!", e);
					return null;
				} catch (IOException e) {
					Log.e(TAG, "Caught error while parsing!", e);
					return null;
				}
			}
			return result;
		}
	}

	/**
	 * Log tag used by this class and by every nested parser in it.
	 */
	public static final String TAG = LoginResponse.class.getCanonicalName();

}
