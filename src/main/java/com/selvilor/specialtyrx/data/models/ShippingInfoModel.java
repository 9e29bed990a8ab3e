package com.selvilor.specialtyrx.data.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.selvilor.specialtyrx.api.models.response.LoginResponse;
import com.selvilor.specialtyrx.StateRepository;
import com.selvilor.specialtyrx.utils.StoreLocatorUtils;

import java.util.List;

/**
 * Shipping address plus recipient name, built on the login address type so that it can be
 * parcelled.
 */
public class ShippingInfoModel extends LoginResponse.PatientAddresses.PatientAddress implements Parcelable {

	public String recipientName = null;

	/**
	 * Instantiates the object as a blank.
	 */
	public ShippingInfoModel(){
		super();
	}

	/**
	 * Instantiates the object with the details given in the received Parcel.
	 */
	public ShippingInfoModel(Parcel aParcel)
	{
		super();
		// Recipient name first, then the address fields in the same order that writeToParcel uses.
		this.setRecipientName((String)aParcel.readValue(String.class.getClassLoader()));
		this.setAddressLine1((String)aParcel.readValue(String.class.getClassLoader()));
		this.setAddressLine2((String)aParcel.readValue(String.class.getClassLoader()));
		this.setCity((String)aParcel.readValue(String.class.getClassLoader()));
		this.setState((String)aParcel.readValue(String.class.getClassLoader()));
		this.setZipCode((String)aParcel.readValue(String.class.getClassLoader()));
		this.setAddressType((String)aParcel.readValue(String.class.getClassLoader()));
	}

	public ShippingInfoModel(LoginResponse loginResponse)
	{
		super();
		if(loginResponse != null)
		{
			if(loginResponse.getUserFirstAndLastName()!=null )
			{
				// Joins first and last name with a space. A missing part becomes the text "null",
				// and a null pair sets no name at all.
				this.setRecipientName((String) loginResponse.getUserFirstAndLastName().first + " " + (String) loginResponse.getUserFirstAndLastName().second);
			}
			if(loginResponse.getAddresses()!=null && loginResponse.getAddresses().getPatientAddressList()!=null  )
			{
				List<LoginResponse.PatientAddresses.PatientAddress> addressList = loginResponse.getAddresses().getPatientAddressList();
				if(!addressList.isEmpty())
				{
					// Only the first address in the login response is used. The rest are ignored.
					LoginResponse.PatientAddresses.PatientAddress address = addressList.get(0);
					this.setAddressLine1(address.getAddressLine1());
					this.setAddressLine2(address.getAddressLine2());
					this.setCity(address.getCity());
					this.setState(address.getState());
					this.setZipCode(address.getZipCode());
					this.setAddressType(address.getAddressType());
				}
			}
		}
	}

	/**
	 * One-line delivery text for the order confirmation, e.g. "delivery to 1 Main St, Boston MA, 02101".
	 */
	public String getDescription()
	{
		return "delivery to " + getSingleLineAddress();
	}

	/**
	 * Retrieves a formatted address, including name, one part per line.
	 */
	public String getFormattedAddress()
	{
		String formatted = formatAddress(true);
		return formatted;
	}

	/**
	 * Builds one line each for name, line 1 and line 2, then "City ST, ZIP". Empty parts are
	 * skipped. For example, city "boston", state "MA" and zip "02101" give "Boston MA, 02101". A
	 * zip with no city or state goes on its own line.
	 */
	public String formatAddress( boolean includeName)
	{
		//Get the address.
		String formatted = "";

		//Get name of recipient
		if(includeName && !TextUtils.isEmpty(getRecipientName()))
		{
			formatted += getRecipientName();
		}

		//Get line 1
		if(!TextUtils.isEmpty(getAddressLine1()))
		{
			if(!TextUtils.isEmpty(formatted))
			{
				formatted += "\n";
			}
			formatted += StoreLocatorUtils.toTitleCase(getAddressLine1());
		}

		//Get Line 2
		if(!TextUtils.isEmpty(getAddressLine2()))
		{
			if(!TextUtils.isEmpty(formatted))
			{
				formatted += "\n";
			}
			formatted += StoreLocatorUtils.toTitleCase(getAddressLine2());
		}

		//delimit ZIP code and city-state
		boolean addComma = false;

		//Build city-state-zip line
		if(!TextUtils.isEmpty(getCity()))
		{
			if(!TextUtils.isEmpty(formatted))
			{
				formatted += "\n";
			}
			formatted += StoreLocatorUtils.toTitleCase(getCity());
			addComma = true;
		}
		if(!TextUtils.isEmpty(getState()))
		{
			// No newline check here. Without a city, the state is appended directly after the
			// previous line with a leading space.
			formatted += " " + getState();
			addComma = true;
		}
		if(!TextUtils.isEmpty(getZipCode()))
		{
			if(addComma)
			{
				formatted += ", " + getZipCode();
			}
			else
			{
				formatted += "\n" + getZipCode();
			}
		}

		return  formatted;
	}

	/**
	 * @return the recipientName
	 */
	public String getRecipientName() {
		return recipientName;
	}

	/**
	 * Retrieves a formatted address, without the name, in single line form, with a comma followed by a space in place of newlines.
	 */
	public String getSingleLineAddress()
	{
		String formatted = formatAddress(false);
		if(!TextUtils.isEmpty(formatted))
		{
			// Every newline becomes ", ", so the city-state-zip part reads as "Boston MA, 02101".
			formatted = formatted.replaceAll("\\n", ", ");
		}
		return formatted;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Returns the full name of the state set for this shipping info
	 */
	public String getStateName(){
		// Accepts a state given as either an abbreviation or a full name. It falls back to name
		// lookup only when the abbreviation lookup gives UNKNOWN.
		StateRepository state = StateRepository.fromAbbreviation(this.getState());
		if(StateRepository.UNKNOWN == state)
			state = StateRepository.fromName(this.getState());
		return state.getName();
	}

	/**
	 * @param recipientName the recipientName to set
	 */
	public void setRecipientName(String recipientName) {
		this.recipientName = recipientName;
	}


	@Override
	public void writeToParcel( Parcel dest, int flags )
	{
		dest.writeValue(this.getRecipientName());
		dest.writeValue(this.getAddressLine1());
		dest.writeValue(this.getAddressLine2());
		dest.writeValue(this.getCity());
		dest.writeValue(this.getState());
		dest.writeValue(this.getZipCode());
		dest.writeValue(this.getAddressType());
	}



	public static final Creator<ShippingInfoModel> CREATOR = new Creator<ShippingInfoModel>() {

		@Override
		public ShippingInfoModel createFromParcel( Parcel source )
		{
			return new ShippingInfoModel(source);
		}

		@Override
		public ShippingInfoModel[] newArray( int size )
		{
			return new ShippingInfoModel[size];
		}

	};
}
