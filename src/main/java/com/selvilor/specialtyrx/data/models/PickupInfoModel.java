package com.selvilor.specialtyrx.data.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.selvilor.specialtyrx.api.models.response.GetStoreLocationsResponseModel;

/**
 * The store an order is picked up from, as the placeOrder body sends it (storePickupDetails).
 */
public class PickupInfoModel implements Parcelable {

	public String storeNumber;
	public String address1;
	public String address2;
	public String city;
	public String stateCode;
	public String zipCode;

	public PickupInfoModel(GetStoreLocationsResponseModel.Store store) {
		this.storeNumber = store.getStoreId();
		this.address1 = store.getStreetAddress();
		this.city = store.getCity();
		this.stateCode = store.getState();
		this.zipCode = store.getZip();
	}

	public PickupInfoModel(Parcel parcel) {
		this.storeNumber = parcel.readString();
		this.address1 = parcel.readString();
		this.address2 = parcel.readString();
		this.city = parcel.readString();
		this.stateCode = parcel.readString();
		this.zipCode = parcel.readString();
	}

	public String getStoreNumber() {
		return storeNumber;
	}

	public String getAddress1() {
		return address1;
	}

	public String getAddress2() {
		return address2;
	}

	public String getCity() {
		return city;
	}

	public String getStateCode() {
		return stateCode;
	}

	public String getZipCode() {
		return zipCode;
	}

	/** One-line store address for the confirmation text, e.g. "pickup at 1 Main St, Boston, MA 02101". */
	public String getDescription() {
		return "pickup at " + address1 + ", " + city + ", " + stateCode + " " + zipCode;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(storeNumber);
		dest.writeString(address1);
		dest.writeString(address2);
		dest.writeString(city);
		dest.writeString(stateCode);
		dest.writeString(zipCode);
	}

	public static final Creator<PickupInfoModel> CREATOR = new Creator<PickupInfoModel>() {
		@Override
		public PickupInfoModel createFromParcel(Parcel source) {
			return new PickupInfoModel(source);
		}

		@Override
		public PickupInfoModel[] newArray(int size) {
			return new PickupInfoModel[size];
		}
	};
}
