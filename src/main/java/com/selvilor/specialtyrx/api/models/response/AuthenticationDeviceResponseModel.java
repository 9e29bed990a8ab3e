/*
 * Turns an authentication XML response into an object. fromXML keeps the raw text, then setFromXML
 * walks the parser once. It hands the header, address list, encrypted identifier list and
 * identifier root to each nested class's static fromXML, and reads names, date of birth and the
 * two compControl values itself. Each nested parser starts on its element's start tag and consumes
 * events up to that element's end tag, stopping there without advancing, so the outer loop's own
 * next() steps past it. Start tags not listed as important are skipped whole, and the first name
 * is also written to shared preferences as it is parsed.
 */
package com.selvilor.specialtyrx.api.models.response;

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

public class AuthenticationDeviceResponseModel implements ApiModelInterface, ApiResponseInterface {
	
	public static final String XML_RESPONSE_TAG = "response";

	public static final String TAG = LoginResponse.class.getCanonicalName();
	
	/**
	 * Start tags that setFromXML enters rather than skips. The header tag is not listed because it
	 * is matched before this list is checked. A tag missing here has its whole subtree skipped, so
	 * any tag read in the END_TAG branch, and every ancestor on its path, must be listed or its
	 * value is never seen.
	 */
	private static final ArrayList<String> IMPORTANT_XML_TAGS = new ArrayList<String>();
	public static final String XML_TAG_SPECIALTY_USER = "specialtyUser";
	public static final String XML_RESPONSE_TAGV2 = "authenticateResponse";
	public static final String XML_TAG_DETAILS = "details";
	public static final String XML_TAG_FIRST_NAME = "firstName";
	public static final String XML_TAG_LAST_NAME = "lastName";
	public static final String XML_TAG_DOB = "dateOfBirth";
	public static final String XML_TAG_PATIENT_PROFILE = "patientProfile";
	public static final String XML_TAG_COMP_CONTROL_ACTION = "compControlAction";
	public static final String XML_TAG_COMP_CONTROL_INACTIVE = "compControlInactive";
	
	
	static{
		IMPORTANT_XML_TAGS.add(XML_RESPONSE_TAG);
		IMPORTANT_XML_TAGS.add(XML_RESPONSE_TAGV2);
		IMPORTANT_XML_TAGS.add(XML_TAG_DETAILS);
		IMPORTANT_XML_TAGS.add(XML_TAG_SPECIALTY_USER);
		IMPORTANT_XML_TAGS.add(XML_TAG_PATIENT_PROFILE);
		IMPORTANT_XML_TAGS.add(XML_TAG_FIRST_NAME);
		IMPORTANT_XML_TAGS.add(XML_TAG_LAST_NAME);
		IMPORTANT_XML_TAGS.add(XML_TAG_DOB);
		IMPORTANT_XML_TAGS.add(PatientAddresses.XML_TAG_PATIENT_ADDRESSES);
		IMPORTANT_XML_TAGS.add(PatientAddresses.PatientAddress.XML_TAG_PATIENTS_ADDRESS);
		IMPORTANT_XML_TAGS.add(XML_TAG_COMP_CONTROL_ACTION);
		IMPORTANT_XML_TAGS.add(XML_TAG_COMP_CONTROL_INACTIVE);
		IMPORTANT_XML_TAGS.add(specialtyUserEnc.XML_TAG_SPECIALITY_USER_ENC);
		IMPORTANT_XML_TAGS.add(specialtyUserEnc.patientIdentifierEnc.XML_TAG_PATIENTIDENTIFIER_ENC);
		IMPORTANT_XML_TAGS.add(patientidentifierRoot.XML_TAG_PATIENT_IDENTIFIER_ROOT);
	}
	
	/** Storage for the address list. */
	PatientAddresses mAddresses;
	
	/**
	 * Set only once both a first and a last name have been read, and stays null if either is
	 * absent.
	 */
	Pair<String, String> mUserFirstAndLastName;
	
	String mUserDateOfBirth;
	
	Header mHeader;
			
	/**
	 * Raw XML stored by fromXML before parsing starts, and returned by toString.
	 */
	String rawResponse;
	
	String mCompControlAction;
	
	String mCompControlInactive;
	
	specialtyUserEnc mSpecilityUserEnc;
	patientidentifierRoot mpatientIdentifierRoot;
	/**
	 * Builds a response carrying only a status, with no XML parsed, so every other field stays
	 * null.
	 */
	public AuthenticationDeviceResponseModel(int statusCode, String statusDesc){
		mHeader = new Header();
		mHeader.setStatusCode(statusCode);
		mHeader.setStatusDesc(statusDesc);
	}
		
	public AuthenticationDeviceResponseModel(){
	}
	
	public static class Header{
		public static final String XML_TAG_HEADER = "header";
		public static final String XML_TAG_STATUS_CODE = "statusCode";
		public static final String XML_TAG_STATUS_DESC = "statusDesc";
		public static final String XML_TAG_REF_ID = "refId";
		public static final String XML_TAG_TOKEN_ID = "tokenID";


		/**
		 * -1 marks a status code that was never set.
		 */
		int statusCode = -1;
		String statusDesc = null;
		String refId = null;
		String tokenId = null;

		public int getStatusCode(){
			return statusCode;
		}

		public String getStatusDesc(){
			return statusDesc;
		}

		public String getTokenId(){
			return tokenId;
		}


		public void setRefId(String refId){
			this.refId = refId;
		}

		public void setStatusCode(int statusCode){
			this.statusCode = statusCode;
		}

		public void setStatusDesc(String statusDesc){
			this.statusDesc = statusDesc;
		}

		public void setTokenId(String tokenId){
			this.tokenId = tokenId;
		}

		/**
		 * Expects the parser on the header start tag. That event matches no case and is simply
		 * advanced past. Each child's value is the text seen last before its end tag, because
		 * myValue is not cleared at start tags. Returns null after logging when the parser throws,
		 * and a header with default values if the document ends before the closing header tag.
		 */
		public static Header fromXML(XmlPullParser parser){
			Header rtnHeader = new Header();

			String startTag = parser.getName();

			try {
				int event = parser.getEventType();
				boolean foundElement = false;
				String myValue = null;
				while(event != XmlPullParser.END_DOCUMENT && foundElement == false){
					String curTag = parser.getName();
					switch (event){
					case XmlPullParser.TEXT:
						myValue = parser.getText();
						break;

					case XmlPullParser.END_TAG:		
						if(curTag.equals(XML_TAG_HEADER)){
							// stop on the closing tag without advancing the parser
							foundElement = true;
							continue;
						}
						else if(curTag.equals(XML_TAG_STATUS_CODE)){
							// Integer.valueOf throws NumberFormatException on non-numeric text.
							// That exception is not caught here, so it propagates out of
							// setFromXML. A missing or blank value leaves the status code as it is.
							if (myValue != null && myValue.trim().length() > 0)
								rtnHeader.setStatusCode(Integer.valueOf(myValue.trim()));
						}
						else if(curTag.equals(XML_TAG_STATUS_DESC)){
							rtnHeader.setStatusDesc(myValue);
						}
						else if(curTag.equals(XML_TAG_REF_ID)){
							rtnHeader.setRefId(myValue);
						}
						else if(curTag.equals(XML_TAG_TOKEN_ID)){
							rtnHeader.setTokenId(myValue);
						}
						break;

					}

					event = parser.next();					
				}
			} catch (XmlPullParserException e) {
				Log.e(TAG, "Caught error while parsing!", e);
				return null;
			} catch (IOException e) {
				Log.e(TAG, "Caught error while parsing!", e);
				return null;
			}
			return rtnHeader;
		}
	}
	
	
	/**
	 * Ordered list of addresses read from a patientsAddresses element, with one entry per
	 * completed patientsAddress child.
	 */
	public static class PatientAddresses{
		public static final String XML_TAG_PATIENT_ADDRESSES = "patientsAddresses";
		protected List<PatientAddress> patientAddressList = new ArrayList<PatientAddress>();
		
 
		
		/**
		 * Recreates the list if it was set to null and ignores null input, so a patientsAddress
		 * end tag seen before any matching start tag adds nothing.
		 */
		public void addAddress(PatientAddress addressToAdd){
			if(patientAddressList == null){
				patientAddressList = new ArrayList<PatientAddress>();
			}
			
			if(addressToAdd != null){
				patientAddressList.add(addressToAdd);
			}
		}

		public static class PatientAddress{
			public static final String XML_TAG_PATIENTS_ADDRESS = "patientsAddress";
			public static final String XML_TAG_ADDRESS_LINE_1 = "addressLine1";
			public static final String XML_TAG_ADDRESS_LINE_2 = "addressLine2";
			public static final String XML_TAG_CITY = "city";
			public static final String XML_TAG_STATE = "state";
			public static final String XML_TAG_ZIP_CODE = "zipCode";
			public static final String XML_TAG_ADDRESS_TYPE = "addressType";

			protected String addressLine1 = null;
			protected String addressLine2 = null;
			protected String city = null;
			protected String state = null;
			protected String zipCode = null;
			protected String addressType = null;

			public String getAddressLine1(){
				return this.addressLine1;
			}

			public String getAddressLine2(){
				return this.addressLine2;
			}

			public String getAddressType(){
				return this.addressType;
			}

			public String getCity(){
				return this.city;
			}

			public String getState(){
				return this.state;
			}

			public String getZipCode(){
				return this.zipCode;
			}

			public void setAddressLine1(String addressLine1){
				this.addressLine1 = addressLine1;
			}

			public void setAddressLine2(String addressLine2){
				this.addressLine2 = addressLine2;
			}

			public void setAddressType(String addressType){
				this.addressType = addressType;
			}

			public void setCity(String city){
				this.city = city;
			}

			public void setState(String state){
				this.state = state;
			}

			public void setZipCode(String zipCode){
				this.zipCode = zipCode;
			}

		}

		public List<PatientAddress> getPatientAddressList(){
			return this.patientAddressList;
		}

		/**
		 * Uses the same stop rule as Header.fromXML, but resets myValue at every start tag, so an
		 * empty child such as <city/> sets null rather than earlier text. A new PatientAddress is
		 * created at each patientsAddress start tag and added at its end tag. Child values that
		 * arrive with no open address are dropped. A null parser gives an empty list, and a parser
		 * exception gives null after logging.
		 */
		public static PatientAddresses fromXML(XmlPullParser parser){
			PatientAddresses rtnPatientAddresses = new PatientAddresses();

			if(parser != null){
				String startTag = parser.getName();

				try {
					int event = parser.getEventType();
					boolean foundElement = false;
					String myValue = null;
					PatientAddress tmpAddress = null;
					while(event != XmlPullParser.END_DOCUMENT && foundElement == false){
						String curTag = parser.getName();
						switch (event){
						case XmlPullParser.TEXT:
							myValue = parser.getText();
							break;

						case XmlPullParser.END_TAG:		
							if(curTag.equals(XML_TAG_PATIENT_ADDRESSES)){
								foundElement = true;
								continue;
							}
							else if(curTag.equals(PatientAddress.XML_TAG_PATIENTS_ADDRESS)){
								// Adds the address built since the matching start tag; its fields
								// were filled on their own end tags, which come before this one.
								rtnPatientAddresses.addAddress(tmpAddress);
							}
							else if(curTag.equals(PatientAddress.XML_TAG_ADDRESS_LINE_1)){
								if(tmpAddress != null){
									tmpAddress.setAddressLine1(myValue);
								}
							}
							else if(curTag.equals(PatientAddress.XML_TAG_ADDRESS_LINE_2)){
								if(tmpAddress != null){
									tmpAddress.setAddressLine2(myValue);
								}
							}
							else if(curTag.equals(PatientAddress.XML_TAG_CITY)){
								if(tmpAddress != null){
									tmpAddress.setCity(myValue);
								}
							}
							else if(curTag.equals(PatientAddress.XML_TAG_STATE)){
								if(tmpAddress != null){
									tmpAddress.setState(myValue);
								}
							}
							else if(curTag.equals(PatientAddress.XML_TAG_ZIP_CODE)){
								if(tmpAddress != null){
									tmpAddress.setZipCode(myValue);
								}
							}
							else if(curTag.equals(PatientAddress.XML_TAG_ADDRESS_TYPE)){
								if(tmpAddress != null){
									tmpAddress.setAddressType(myValue);
								}
							}							
							break;
							
						// Clearing the value here ties each value to the element that has just
						// opened. This is the last case, so the missing break changes nothing.
						case XmlPullParser.START_TAG:
							myValue = null;
							if(curTag.equals(PatientAddress.XML_TAG_PATIENTS_ADDRESS)){
								tmpAddress = new PatientAddress();
							}
						}
						event = parser.next();					
					}
				} catch (XmlPullParserException e) {
					Log.e(TAG, "Caught error while parsing!", e);
					return null;
				} catch (IOException e) {
					Log.e(TAG, "Caught error while parsing!", e);
					return null;
				}
			}
			return rtnPatientAddresses;
		}
	}
	
	/**
	 * Encrypted patient identifier entries read from a specialtyUserEnc element, each holding a
	 * source system name and a key value.
	 */
	public static class specialtyUserEnc{
		public static final String XML_TAG_SPECIALITY_USER_ENC = "specialtyUserEnc";
		protected List<patientIdentifierEnc> patientIdentifierEncList = new ArrayList<patientIdentifierEnc>();
		
		
		public static class patientIdentifierEnc{

			public static final String XML_TAG_PATIENTIDENTIFIER_ENC = "patientIdentifierEnc";
			public static final String XML_TAG_SOURCE_SYSTEM_ENC = "sourceSystemNameEnc";
			public static final String XML_TAG_SOURCE_SYSTEM_KEY_VAL = "sourceSystemKeyValueEnc";
			protected String sourceSystemNameEnc = null;
			protected String sourceSystemKeyValueEnc = null;

			public String getSourceSystemKeyValueEnc(){
				return this.sourceSystemKeyValueEnc;
			}

			public String getSourceSystemNameEnc(){
				return this.sourceSystemNameEnc;
			}


			public void setSourceSystemKeyValueEnc(String sourceSystemKeyValueEnc){
				this.sourceSystemKeyValueEnc = sourceSystemKeyValueEnc;
			}

			public void setSourceSystemNameEnc(String city){
				this.sourceSystemNameEnc = city;
			}


		}

		public List<patientIdentifierEnc> getpatientIdentifierEnc(){
			return this.patientIdentifierEncList;
		}

		/**
		 * Walks up to the closing specialtyUserEnc tag, creating an identifier at each
		 * patientIdentifierEnc start tag and adding it at the matching end tag. Unlike the address
		 * parser, this one does not reset myValue at start tags, so an empty child takes the last
		 * text seen before it. A null parser yields an empty object, and parser exceptions yield
		 * null after logging.
		 */
		public static specialtyUserEnc fromXML(XmlPullParser parser){
			specialtyUserEnc rtnPatientIdentifiers = new specialtyUserEnc();

			if(parser != null){
				String startTag = parser.getName();

				try {
					int event = parser.getEventType();
					boolean foundElement = false;
					String myValue = null;
					patientIdentifierEnc tmpIdentifier = null;
					while(event != XmlPullParser.END_DOCUMENT && foundElement == false){
						String curTag = parser.getName();
						switch (event){
						case XmlPullParser.TEXT:
							myValue = parser.getText();
							break;

						case XmlPullParser.END_TAG:	
							if(curTag.equals(XML_TAG_SPECIALITY_USER_ENC)){
								foundElement = true;
								continue;
							}
							else if(curTag.equals(patientIdentifierEnc.XML_TAG_PATIENTIDENTIFIER_ENC)){
								rtnPatientIdentifiers.addpatientIdentifierEnc(tmpIdentifier);
							}
							else if(curTag.equals(patientIdentifierEnc.XML_TAG_SOURCE_SYSTEM_ENC)){
								if(tmpIdentifier != null){
									tmpIdentifier.setSourceSystemNameEnc(myValue);
								}
							}
							
							else if(curTag.equals(patientIdentifierEnc.XML_TAG_SOURCE_SYSTEM_KEY_VAL)){
								if(tmpIdentifier != null){
									tmpIdentifier.setSourceSystemKeyValueEnc(myValue);
								}
							}
							
							
							break;
							
						case XmlPullParser.START_TAG:
							if(curTag.equals(patientIdentifierEnc.XML_TAG_PATIENTIDENTIFIER_ENC)){
								tmpIdentifier = new patientIdentifierEnc();
							}
						}
						event = parser.next();					
					}
				} catch (XmlPullParserException e) {
					Log.e(TAG, "Caught error while parsing!", e);
					return null;
				} catch (IOException e) {
					Log.e(TAG, "Caught error while parsing!", e);
					return null;
				}
			}
			return rtnPatientIdentifiers;
		}

		/**
		 * Recreates the list if it is null and drops null input, so an end tag with no preceding
		 * start tag adds nothing.
		 */
		public void addpatientIdentifierEnc(patientIdentifierEnc identifier){
			if(patientIdentifierEncList == null){
				patientIdentifierEncList = new ArrayList<patientIdentifierEnc>();
			}

			if(identifier != null){
				patientIdentifierEncList.add(identifier);
			}
		}
		
	}
	
	
	/**
	 * Holds the patientIdentifier entries read from a patientIdentifiers element; each entry
	 * carries only a source system name.
	 */
	public static class patientidentifierRoot{
		public static final String XML_TAG_PATIENT_IDENTIFIER_ROOT = "patientIdentifiers";
		protected List<patientIdentifier> patientIdentifierList = new ArrayList<patientIdentifier>();
		
		public static class patientIdentifier{
			public static final String XML_TAG_PATIENTIDENTIFIER = "patientIdentifier";
			protected String sourceSystemName = null;
			public static final String XML_TAG_SOURCE_SYSTEM = "sourceSystemName";

			
			public String getSourceSystemName(){
				return this.sourceSystemName;
			}
			
			
			public void setSourceSystemName(String city){
				this.sourceSystemName = city;
			}

			
		}

		public List<patientIdentifier> getpatientIdentifier(){
			return this.patientIdentifierList;
		}

		/**
		 * Runs the same loop as specialtyUserEnc.fromXML. An identifier opens at each
		 * patientIdentifier start tag, takes its sourceSystemName on that child's end tag and is
		 * added at the identifier's own end tag. Parsing stops on the closing patientIdentifiers
		 * tag.
		 */
		public static patientidentifierRoot fromXML(XmlPullParser parser){
			patientidentifierRoot rtnPatientIdentifiers = new patientidentifierRoot();

			if(parser != null){
				String startTag = parser.getName();

				try {
					int event = parser.getEventType();
					boolean foundElement = false;
					String myValue = null;
					patientIdentifier tmpIdentifier = null;
					while(event != XmlPullParser.END_DOCUMENT && foundElement == false){
						String curTag = parser.getName();
						switch (event){
						case XmlPullParser.TEXT:
							myValue = parser.getText();
							break;

						case XmlPullParser.END_TAG:		
							if(curTag.equals(XML_TAG_PATIENT_IDENTIFIER_ROOT)){
								foundElement = true;
								continue;
							}
							else if(curTag.equals(patientIdentifier.XML_TAG_PATIENTIDENTIFIER)){
								rtnPatientIdentifiers.addpatientIdentifier(tmpIdentifier);
							}
							else if(curTag.equals(patientIdentifier.XML_TAG_SOURCE_SYSTEM)){
								if(tmpIdentifier != null){
									tmpIdentifier.setSourceSystemName(myValue);
								}
							}
							
							break;
							
						case XmlPullParser.START_TAG:
							if(curTag.equals(patientIdentifier.XML_TAG_PATIENTIDENTIFIER)){
								tmpIdentifier = new patientIdentifier();
							}
						}
						event = parser.next();					
					}
				} catch (XmlPullParserException e) {
					Log.e(TAG, "Caught error while parsing!", e);
					return null;
				} catch (IOException e) {
					Log.e(TAG, "Caught error while parsing!", e);
					return null;
				}
			}
			return rtnPatientIdentifiers;
		}

		public void addpatientIdentifier(patientIdentifier identifier){
			if(patientIdentifierList == null){
				patientIdentifierList = new ArrayList<patientIdentifier>();
			}

			if(identifier != null){
				patientIdentifierList.add(identifier);
			}
		}
		
	}

		
	@Override
	public Object fromXML(XmlPullParser xpp, String rawString) {
		if(xpp == null || TextUtils.isEmpty(rawString)){
			Log.w(TAG, "Warning! fromXML was called with at least one empty parameter");
			return null;
		}
		
		// Stored before parsing, so the instance keeps the raw text even when parsing then fails
		// and null is returned.
		rawResponse = rawString;
		
		boolean success = this.setFromXML(xpp, new StringReader(rawString));
		if(!success){
			return null;
		}
		
		return this;
	}

	/**
	 * Consumes the current element and all its children, leaving the parser on the element's
	 * matching end tag. For example, starting on <a> in <a><b/></a>, depth is 1, rises to 2 at
	 * <b>, drops to 1 at </b> and reaches 0 at </a>, where the loop stops. Throws
	 * IllegalStateException unless called on a start tag.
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
	
	public PatientAddresses getAddresses(){
		return this.mAddresses;
	}
	
	public String getCompControlAction(){
		return this.mCompControlAction;
	}
	
	public String getCompControlInactive(){
		return this.mCompControlInactive;
	}
	
	
	public Header getHeader(){
		return this.mHeader;
	}
	
	public specialtyUserEnc getSpecialityUserEnc(){
		return this.mSpecilityUserEnc;
	}
	

	/**
	 * Returns -1 when there is no header, the same value a header without a status code holds, so
	 * the two cases look alike to callers.
	 */
	@Override
	public int getStatusCode(){
		int rtnStatusCode = -1;
		if(this.getHeader() != null){
			rtnStatusCode = this.getHeader().getStatusCode();
		}
		return rtnStatusCode;
	}

	@Override
	public String getStatusDesc(){
		String rtnStatusDesc = null;
		if(this.getHeader() != null){
			rtnStatusDesc = this.getHeader().getStatusDesc();
		}
		return rtnStatusDesc;
	}
	
	public String getUserDateOfBirth(){
		return this.mUserDateOfBirth;
	}
	
	public Pair<String, String> getUserFirstAndLastName(){
		return this.mUserFirstAndLastName;
	}
	public patientidentifierRoot getpatientIdentifierRoot(){
		return this.mpatientIdentifierRoot;
	}

	/**
	 * Sets the reader as the parser's input and walks every event to the end of the document.
	 * Returns true only when that walk finishes. A parser or IO error, or a failure to set the
	 * input, returns false after logging and leaves any fields already filled in place.
	 */
	public boolean setFromXML(XmlPullParser xpp, StringReader reader){
		boolean success = false;
		try {
			xpp.setInput(reader);
			try {
				int eventType = xpp.getEventType();
				String myValue = null;
				String myFirstName = null;
				String myLastName = null;
				Log.i("Jordan" , "Going to parse");
				while (eventType != XmlPullParser.END_DOCUMENT) {
					String currentTag = xpp.getName();
					switch(eventType){
					case XmlPullParser.START_TAG:
						// The header check must come before the important-tag check, because
						// header is not in that list and would otherwise be skipped. A null result
						// from Header.fromXML leaves mHeader null, and getStatusCode then reports
						// -1.
						if(currentTag.equals(Header.XML_TAG_HEADER)){
							mHeader = Header.fromXML(xpp);
						}
						else if(!IMPORTANT_XML_TAGS.contains(currentTag)){
							this.skip(xpp);
						}
						else if(currentTag.equals(PatientAddresses.XML_TAG_PATIENT_ADDRESSES)){
							// Each sub-parser leaves the parser on its element's end tag, which
							// the next() below consumes, so that end tag never reaches the END_TAG
							// branch.
							mAddresses = PatientAddresses.fromXML(xpp);
						}
						else if(currentTag.equals(specialtyUserEnc.XML_TAG_SPECIALITY_USER_ENC)){
							mSpecilityUserEnc = specialtyUserEnc.fromXML(xpp);
						}
						else if(currentTag.equals(patientidentifierRoot.XML_TAG_PATIENT_IDENTIFIER_ROOT)){
							mpatientIdentifierRoot = patientidentifierRoot.fromXML(xpp);
						}
						break;

					case XmlPullParser.TEXT:
						// Keeps only the latest text. It is not cleared at start tags, so each
						// value is the text that most recently came before the end tag being
						// handled.
						myValue = xpp.getText();
						break;
					case XmlPullParser.END_TAG:
						if(currentTag.equals(XML_TAG_FIRST_NAME)){
							// At each firstName end tag, whatever value was read is written
							// synchronously to the USERNAME_FIRST preferences under the key
							// firstName. This happens as the tag is met, even if parsing fails
							// later.
							SharedPreferences prefs = SpecialtyRxApp.getInstance().getSharedPreferences("USERNAME_FIRST", 0);
							SharedPreferences.Editor editor = prefs.edit();
							editor.putString("firstName", myValue);
							editor.commit();
							myFirstName = myValue;
							if(myLastName != null){
								// Whichever name arrives second builds the pair. For example,
								// firstName A followed by lastName B sets nothing at A and (A, B)
								// at B; a later firstName C rebuilds the pair as (C, B).
								mUserFirstAndLastName = new Pair<String, String>(myFirstName, myLastName);
							}
						}
						else if(currentTag.equals(XML_TAG_LAST_NAME)){
							myLastName = myValue;
							if(myFirstName != null){
								mUserFirstAndLastName = new Pair<String, String>(myFirstName, myLastName);
							}
						}
						else if(currentTag.equals(XML_TAG_DOB)){
							// A null value leaves the earlier date of birth in place; the two
							// compControl fields below follow the same rule.
							if(myValue != null){
								mUserDateOfBirth = myValue;
							}
						}
						else if(currentTag.equals(XML_TAG_COMP_CONTROL_ACTION)){
							if(myValue != null){
								mCompControlAction = myValue;
							}
						}
						else if(currentTag.equals(XML_TAG_COMP_CONTROL_INACTIVE)){
							if(myValue != null){
								mCompControlInactive = myValue;
							}
						}
						break;
					}

					eventType = xpp.next();
				}
				// Reached only when the loop hits END_DOCUMENT without throwing.
				success = true;
			} catch (XmlPullParserException e) {
				Log.e(TAG, "Caught error while parsing!", e);
			} catch (IOException e) {
				Log.e(TAG, "Caught error while parsing!", e);
			}

		} catch (XmlPullParserException e1) {
			// Reached when setInput fails, before any event is read, so success stays false.
			Log.e(TAG, "Unable to initialize xml parser");
		}
		return success;
	}
	
	public void setHeader(Header newHeader){
		this.mHeader = newHeader;
	}
	
	@Override
	public String toString(){
		return rawResponse;
	}
	
	public String toXML(XmlSerializer xmlSerializer) {
		return null;
	}


}
