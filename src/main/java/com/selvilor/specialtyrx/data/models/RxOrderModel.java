/*
 * Holds one prescription order and its patient details, and flattens them into an Android Parcel
 * and back so they can pass between components. Every Parcelable here writes its fields in a fixed
 * order, and its Parcel constructor reads them back in that same order, so the two sides must
 * change together. The shipping flag decides whether shippingInfo or pickupInfo travels with the
 * order. PatientInfoModel groups maps of values and flags, insurance and contact details, and
 * physician records keyed by physician ID. The insurance and contact classes turn stored indexes
 * into labels from string arrays, which are loaded once from app resources into static fields
 * shared by every instance.
 */
package com.selvilor.specialtyrx.data.models;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.selvilor.specialtyrx.R;
import com.selvilor.specialtyrx.SpecialtyRxApp;
import com.selvilor.specialtyrx.api.models.response.PrescriptionListResponse;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RxOrderModel implements Parcelable {

	/**
	 * Android uses this to rebuild orders from a Parcel; each call goes through the Parcel
	 * constructor below.
	 */
	public static final Parcelable.Creator<RxOrderModel> CREATOR = new Parcelable.Creator<RxOrderModel>()
	{

		@Override
		public RxOrderModel createFromParcel(Parcel source)
		{
			return new RxOrderModel(source);
		}

		@Override
		public RxOrderModel[] newArray(int size)
		{
			return new RxOrderModel[size];
		}

	};

	/**
	 * Parceled as epoch milliseconds, with -1 written in place of a null date.
	 */
	public Date orderDate;



	public boolean expedited = false;

	/**
	 * True means shippingInfo is parceled and false means pickupInfo is; new orders default to
	 * shipping.
	 */
	public boolean shipping = true;

	/**
	 * Untyped list; on read it is rebuilt with the class loader of
	 * PrescriptionListResponse.RxDetails, so its elements must be values a Parcel can write and
	 * that loader can restore.
	 */
	public List prescriptions = null;

	public PatientInfoModel patientInfo;

	public ShippingInfoModel shippingInfo = null;

	public PickupInfoModel pickupInfo = null;

	public RxOrderModel(){

	}

	/**
	 * Reads in exactly the order writeToParcel writes: expedited, prescriptions, patient info,
	 * shipping, one info object, then the date; a mismatch on either side misreads every later
	 * field.
	 */
	public RxOrderModel(Parcel parcel) {
		// Any nonzero int counts as true; writeToParcel only writes 1 or 0.
		this.expedited = 0 == parcel.readInt() ? false : true;
		this.prescriptions = parcel.readArrayList(PrescriptionListResponse.RxDetails.class.getClassLoader());
		this.patientInfo = parcel.readParcelable(PatientInfoModel.class.getClassLoader());
		this.shipping = 0 == parcel.readInt() ? false : true;
		// Only the info object matching the shipping flag was written, so only that one is read
		// and the other field stays null.
		if(shipping)
		{
			this.shippingInfo = parcel.readParcelable(ShippingInfoModel.class.getClassLoader());
		}
		else if (!shipping)
		{
			this.pickupInfo = parcel.readParcelable(PickupInfoModel.class.getClassLoader());
		}
		// -1 is the null marker from writeToParcel; any other value, including 0, becomes a Date,
		// so 0 reads back as the epoch rather than as null.
		long dateValueInMS = parcel.readLong();
		if(-1 != dateValueInMS)
		{
			orderDate = new Date(dateValueInMS);
		}
		else
		{
			orderDate = null;
		}
	}



	public Date getOrderDate() {
		return orderDate;
	}

	/**
	 * Boxes the primitive field, so the result is never null.
	 */
	public Boolean getShipping() {
		return shipping;
	}

	public List getPrescriptions() {
		return prescriptions;
	}

	public PatientInfoModel getPatientInfo() {
		return patientInfo;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Returns the current pickup info. It may be null if shipping option was chosen.
	 */
	public PickupInfoModel getPickupInfo() {
		return pickupInfo;
	}

	public ShippingInfoModel getShippingInfo() {
		return shippingInfo;
	}

	public boolean getExpedited() {
		return expedited;
	}

	public void setOrderDate(Date orderDate) {
		this.orderDate = orderDate;
	}

	public void setExpedited(boolean expedited) {
		this.expedited = expedited;
	}

	public void setShipping(Boolean shipping) {
		this.shipping = shipping;
	}

	public void setPrescriptions(List prescriptions) {
		this.prescriptions = prescriptions;
	}

	public void setPatientInfo(PatientInfoModel patientInfo) {
		this.patientInfo = patientInfo;
	}

	public void setPickupInfo(PickupInfoModel pickupInfo) {
		this.pickupInfo = pickupInfo;
	}

	public void setShippingInfo(ShippingInfoModel shippingInfo) {
		this.shippingInfo = shippingInfo;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Field order here is the contract the Parcel constructor depends on.
		dest.writeInt(this.expedited ? 1 : 0);
		dest.writeList(this.prescriptions);
		dest.writeParcelable(patientInfo, flags);
		dest.writeInt(this.shipping ? 1 : 0);
		// Only the chosen info object is written, so an order holding both shipping and pickup
		// info comes back with just one of them.
		if(shipping)
		{
			dest.writeParcelable(shippingInfo, flags);
		}
		else if (!shipping)
		{
			dest.writeParcelable(pickupInfo, flags);
		}
		dest.writeLong(null != orderDate ? orderDate.getTime() : -1);
	}


	/**
	 * Class for patient info: string values, extra values, boolean flags, insurance,
	 * physician changes and contact information.
	 */
	public static class PatientInfoModel implements Parcelable
	{



		/**
		 * Insurance change details; relationshipIndex selects a label from the shared
		 * insuranceRelationships array.
		 */
		public static class ChangeInsurance implements Parcelable {
			public String insurerName = null;

			public String policyHolder = null;

			public String memberId = null;

			public String groupId = null;

			public String planName = null;

			/**
			 * Starts at 0, the first relationship label, while getRelationshipName treats -1 as no
			 * choice.
			 */
			public int relationshipIndex = 0;;

			/**
			 * Static cache shared by all instances; stays null until one of the load paths fills
			 * it from resources.
			 */
			public static String[] insuranceRelationships = null;

			/**
			 * Loads the label array at construction, which needs SpecialtyRxApp.getInstance() to
			 * return the app.
			 */
			public ChangeInsurance(){
                loadInsuranceRelationships();
			}

			/**
			 * Order is insurer, member ID, group ID, plan, policy holder, index, which differs
			 * from the declaration order but matches writeToParcel.
			 */
			public ChangeInsurance(Parcel parcel){
				this.insurerName = (String)parcel.readValue(String.class.getClassLoader());
				this.memberId = (String)parcel.readValue(String.class.getClassLoader());
				this.groupId = (String)parcel.readValue(String.class.getClassLoader());
				this.planName = (String)parcel.readValue(String.class.getClassLoader());
				this.policyHolder = (String)parcel.readValue(String.class.getClassLoader());
				this.relationshipIndex = parcel.readInt();
                loadInsuranceRelationships();
			}

			public static String[] getInsuranceRelationships(){
                if(null == insuranceRelationships)
                {
                   loadInsuranceRelationships();
                }
				return insuranceRelationships;
			}

            /**
             * Loads only while the cache is null, so repeat calls are cheap, and the first loaded
             * array is kept for the life of the process.
             */
            public static void loadInsuranceRelationships()
            {
                if(null == insuranceRelationships)
                   insuranceRelationships = SpecialtyRxApp.getInstance().getResources().getStringArray(R.array.insurance_relationships);
            }

			public String getInsurerName() {
				return this.insurerName;
			}

			public String getPolicyHolder() {
				return this.policyHolder;
			}

			public String getMemberId() {
				return this.memberId;
			}

			public String getGroupId() {
				return this.groupId;
			}

			public String getPlanName() {
				return this.planName;
			}

			public int getRelationshipIndex(){
				return this.relationshipIndex;
			}

			/**
			 * -1 gives an empty string; any other value indexes the label array directly, so index
			 * 2 returns the third label.
			 */
			public String getRelationshipName(){
				if(-1 == getRelationshipIndex())
				{
					return "";
				}
				else
				{
					return getInsuranceRelationships()[getRelationshipIndex()];
				}
			}

			public void setInsurerName(String insurerName) {
				this.insurerName = insurerName;
			}

			public void setPolicyHolder(String policyHolder) {
				this.policyHolder = policyHolder;
			}

			public void setMemberId(String memberId) {
				this.memberId = memberId;
			}

			public void setGroupId(String groupId) {
				this.groupId = groupId;
			}

			public void setPlanName(String planName) {
				this.planName = planName;
			}

			public void setRelationshipIndex(int relationshipIndex){
				this.relationshipIndex = relationshipIndex;
			}

			@Override
			public int describeContents() {
				return 0;
			}

			/**
			 * writeValue accepts null strings, and readValue in the constructor returns them as
			 * null.
			 */
			@Override
			public void writeToParcel(Parcel dest, int flags) {
				dest.writeValue(this.insurerName);
				dest.writeValue(this.memberId);
				dest.writeValue(this.groupId);
				dest.writeValue(this.planName);
				dest.writeValue(this.policyHolder);
				dest.writeInt(this.relationshipIndex);
			}

			public static final Creator<ChangeInsurance> CREATOR = new Creator<ChangeInsurance>() {
				public ChangeInsurance createFromParcel(Parcel in) {
					return new ChangeInsurance(in);
				}

				public ChangeInsurance[] newArray(int size) {
					return (new ChangeInsurance[size]);
				}};
		}

		/**
		 * Phone number and preferred call window, with window labels cached statically the same
		 * way as the insurance relationships.
		 */
		public static class ContactInformation implements Parcelable {
			public String phoneNumber = null;

			/**
			 * Index into the preferred call windows array, or -1 when none is chosen.
			 */
			public int preferredCallWindowIndex = -1;

			/**
			 * Shared cache of call window labels, filled from resources on first need.
			 */
			public static String[] preferredCallWindows = null;

			public ContactInformation(){
				loadPreferredCallWindows();
			}

			/**
			 * Reads the phone first and then the index, matching writeToParcel.
			 */
			public ContactInformation(Parcel parcel){
				this.phoneNumber = (String)parcel.readValue(String.class.getClassLoader());
				this.preferredCallWindowIndex = parcel.readInt();
				loadPreferredCallWindows();
			}

			public static String[] getPreferredCallWindows(){
				if(null == preferredCallWindows)
				{
					loadPreferredCallWindows();
				}
				return preferredCallWindows;
			}

			public static void loadPreferredCallWindows()
			{
				if(null == preferredCallWindows)
					preferredCallWindows = SpecialtyRxApp.getInstance().getResources().getStringArray(R.array.preferred_call_windows);
			}

			public int getPreferredCallWindowIndex(){
				return this.preferredCallWindowIndex;
			}

			/**
			 * Returns "" for the -1 default; otherwise indexes the label array, so index 1 returns
			 * the second window.
			 */
			public String getPreferredCallWindow(){
				if(-1 == getPreferredCallWindowIndex())
				{
					return "";
				}
				else
				{
					return getPreferredCallWindows()[getPreferredCallWindowIndex()];
				}
			}

			public String getPhoneNumber() {
				return this.phoneNumber;
			}

			@Override
			public int describeContents() {
				return 0;
			}

			public void setPreferredCallWindowIndex(int preferredCallWindowIndex){
				this.preferredCallWindowIndex = preferredCallWindowIndex;
			}

			public void setPhoneNumber(String phoneNumber) {
				this.phoneNumber = phoneNumber;
			}

			@Override
			public void writeToParcel(Parcel dest, int flags) {
				dest.writeValue(this.phoneNumber);
				dest.writeInt(this.preferredCallWindowIndex);
			}

			public static final Creator<ContactInformation> CREATOR = new Creator<ContactInformation>() {
				public ContactInformation createFromParcel(Parcel in) {
					return new ContactInformation(in);
				}

				public ContactInformation[] newArray(int size) {
					return (new ContactInformation[size]);
				}};
		}

		/**
		 * One physician record; every field is a string except status, which defaults to -1.
		 */
		public static class ChangePhysician implements Parcelable {

			public String physicianId = null;

			public String firstName = null;

			public String lastName = null;

			public String specialty = null;

			public String practiceName = null;

			public String phone = null;

			public String fax = null;

			public int status = -1;

			public String email = null;

			public ChangePhysician( ){

			}

			/**
			 * Reads nine values in writeToParcel order, with status read as an int between fax and
			 * email.
			 */
			public ChangePhysician( Parcel parcel ){
				this.physicianId = (String)parcel.readValue(String.class.getClassLoader());
				this.firstName = (String)parcel.readValue(String.class.getClassLoader());
				this.lastName = (String)parcel.readValue(String.class.getClassLoader());
				this.specialty = (String)parcel.readValue(String.class.getClassLoader());
				this.practiceName = (String)parcel.readValue(String.class.getClassLoader());
				this.phone = (String)parcel.readValue(String.class.getClassLoader());
				this.fax = (String)parcel.readValue(String.class.getClassLoader());
				this.status = parcel.readInt();
				this.email = (String)parcel.readValue(String.class.getClassLoader());
			}

			/**
			 * Supplies the map key when the physician map is rebuilt from a Parcel; a null ID
			 * becomes a null key, which HashMap allows.
			 */
			public static String getPhysicianKey(ChangePhysician physician){
				return physician.physicianId;
			}

			public String getPhone() {
				return phone;
			}

			public String getFax() {
				return fax;
			}

			public String getSpecialty() {
				return specialty;
			}

			public String getPracticeName() {
				return practiceName;
			}

			public int getStatus() {
				return status;
			}

			public String getEmail() {
				return email;
			}

			public String getFirstName() {
				return firstName;
			}

			public String getLastName() {
				return lastName;
			}

			public void setPhysicianId(String physicianId) {
				this.physicianId = physicianId;
			}

			public void setPhone(String phone) {
				this.phone = phone;
			}

			public void setFax(String fax) {
				this.fax = fax;
			}

			public void setSpecialty(String specialty) {
				this.specialty = specialty;
			}

			public void setPracticeName(String practiceName) {
				this.practiceName = practiceName;
			}

			public void setStatus(int status) {
				this.status = status;
			}

			public void setEmail(String email) {
				this.email = email;
			}

			public void setFirstName(String firstName) {
				this.firstName = firstName;
			}

			public void setLastName(String lastName) {
				this.lastName = lastName;
			}

			@Override
			public int describeContents() {
				return 0;
			}

			/**
			 * Order must match the Parcel constructor field for field.
			 */
			@Override
			public void writeToParcel(Parcel dest, int flags) {
				dest.writeValue(this.physicianId);
				dest.writeValue(this.firstName);
				dest.writeValue(this.lastName);
				dest.writeValue(this.specialty);
				dest.writeValue(this.practiceName);
				dest.writeValue(this.phone);
				dest.writeValue(this.fax);
				dest.writeInt(this.status);
				dest.writeValue(this.email);
			}

			public static final Creator<ChangePhysician> CREATOR = new Creator<ChangePhysician>() {

				public ChangePhysician createFromParcel(Parcel source) {
					return new ChangePhysician(source);
				}

				public ChangePhysician[] newArray(int size) {
					return (new ChangePhysician[size]);
				}


			};
		}

		/**
		 * Holds all the string values stored.
		 */
		public HashMap<Integer, String> stringValues = null;

		/**
		 * Holds all the physician records. The keys are the actual physician IDs.
		 */
		public HashMap<String, ChangePhysician> changePhysicians = null;

		/**
		 * Holds all the boolean flags set.
		 */
		public HashMap<String, Boolean> booleanFlags = null;

		/**
		 * Holds information regarding the insurance to be set
		 */
		public ChangeInsurance changeInsurance;

		/**
		 * Holds the contact information
		 */
		public ContactInformation contactInformation;
		
		/**
		 * Holds other information required by the app for the patient
		 */
		public HashMap<Integer, Boolean> extraValues;
		
		/**
		 * Initialize the object
		 */
		public PatientInfoModel(){
			// Every map and nested object starts non-null, so getters work right after
			// construction; building ChangeInsurance and ContactInformation also loads their label
			// arrays.
			this.stringValues = new HashMap<Integer, String>();
			this.extraValues = new HashMap<Integer, Boolean>();
			this.changeInsurance = new ChangeInsurance();
			this.changePhysicians = new HashMap<String, ChangePhysician>();
			this.booleanFlags = new HashMap<String, Boolean>();
            this.contactInformation = new ContactInformation();
		}

		/**
		 * Instantiates the object to the details passed with the parcel.
		 */
		public PatientInfoModel(Parcel parcel)
		{
			// The maps travel as Serializable objects written by writeSerializable; the casts are
			// unchecked.
			this.stringValues = (HashMap<Integer, String>)parcel.readSerializable();
			this.extraValues = (HashMap<Integer, Boolean>)parcel.readSerializable();
			this.changeInsurance = parcel.readParcelable(ChangeInsurance.class.getClassLoader());
			// The map is rebuilt from a list, not copied, so entries are keyed by physicianId: one
			// stored under key "A" whose ID is "B" comes back under "B".
			this.changePhysicians = new HashMap<String, ChangePhysician>();
			// The class loader lets the bundle restore the ChangePhysician objects inside it.
			Bundle physicianBundle = parcel.readBundle(ChangePhysician.class.getClassLoader());
			// A missing key or an empty list leaves the map empty, and null entries are skipped.
			if(physicianBundle.containsKey("key_change_physicians"))
			{
				final ArrayList<ChangePhysician> physiciansList = physicianBundle.getParcelableArrayList("key_change_physicians");
				if(null != physiciansList && !physiciansList.isEmpty())
				{
					for(ChangePhysician physician : physiciansList)
					{
						if(null != physician)
						{
							// If two physicians share an ID, the later one in the list replaces
							// the earlier.
							this.changePhysicians.put(ChangePhysician.getPhysicianKey(physician), physician);
						}
					}
				}
			}
			// Contact info and flags come after the physician bundle, matching the write order.
			this.contactInformation = parcel.readParcelable(ContactInformation.class.getClassLoader());
			this.booleanFlags = (HashMap<String, Boolean>)parcel.readSerializable();
		}

		/**
		 * Returns the live map, so changes made through it change this model.
		 */
		public Map getChangePhysicians(){
			return this.changePhysicians;
		}

		public ContactInformation getContactInformation(){
			return this.contactInformation;
		}


		public ChangeInsurance getChangeInsurance(){
			return this.changeInsurance;
		}

		/**
		 * Creates the map if it is null; an unknown key returns null.
		 */
		public ChangePhysician getChangePhysician(String key)
		{
			if(null == changePhysicians)
			{
				changePhysicians = new HashMap<String, ChangePhysician>();
			}
			return changePhysicians.get(key);
		}



		@Override
		public int describeContents() {
			return 0;
		}

		/**
		 * A missing key or a stored null both read as false, so a flag that was never set returns
		 * false.
		 */
		public boolean getBooleanFlag(String key)
		{
			if(null == booleanFlags)
			{
				booleanFlags = new HashMap<String, Boolean>();
			}
			Boolean value = booleanFlags.get(key);
			if(null == value)
				value = Boolean.FALSE;
			
			return value;
		}

		/**
		 * Returns the raw hashmap that contains all the known patient string values.
		 */
		public HashMap<Integer, String> getStringValues()
		{
			return stringValues;
		}
		
		/**
		 * Returns the raw hashmap that contains all the extra values for the patient.
		 */
		public HashMap<Integer, Boolean> getExtraValues()
		{
			return extraValues;
		}

		public static final Creator<PatientInfoModel> CREATOR = new Creator<PatientInfoModel>() {

			@Override
			public PatientInfoModel createFromParcel( Parcel source )
			{
				return new PatientInfoModel(source);
			}

			@Override
			public PatientInfoModel[] newArray( int size )
			{
				return new PatientInfoModel[size];
			}
		};

		/**
		 * A null physician removes the key, so this method never stores null values.
		 */
		public void putChangePhysician(String key, ChangePhysician changePhysician)
		{
			if(null == changePhysicians)
			{
				changePhysicians = new HashMap<String, ChangePhysician>();
			}
			if(null != changePhysician)
				this.changePhysicians.put(key, changePhysician);
			else
				this.changePhysicians.remove(key);
		}

		/**
		 * Putting null removes the entry, which getBooleanFlag then reports as false.
		 */
		public void putBooleanFlag(String boolKey, Boolean flag)
		{
			if(null == booleanFlags)
			{
				booleanFlags = new HashMap<String, Boolean>();
			}
			if(null != flag)
				this.booleanFlags.put(boolKey, flag);
			else
				this.booleanFlags.remove(boolKey);
		}
		
		public void setContactInformation(ContactInformation contactInfo){
			this.contactInformation = contactInfo; 
		}

		public void setChangeInsurance(ChangeInsurance changeInsurance){
			this.changeInsurance = changeInsurance;
		}

		public void setStringValues( HashMap<Integer, String> stringValues )
		{
			this.stringValues = stringValues;
		}

		public void setExtraValues( HashMap<Integer, Boolean> extraValues )
		{
			this.extraValues = extraValues;
		}

		@Override
		public void writeToParcel( Parcel dest, int flags )
		{
			// Write order is string values, extra values, insurance, physician bundle, contact,
			// flags; the Parcel constructor reads in the same order.
			dest.writeSerializable(this.stringValues);
			dest.writeSerializable(this.extraValues);
			dest.writeParcelable(this.changeInsurance, flags);
			// Only the map values are written, under "key_change_physicians"; the map keys are
			// dropped, and the reader re-keys entries by physicianId.
			Bundle changePhysiciansBundle = new Bundle();
			ArrayList<ChangePhysician> changePhysiciansList = new ArrayList<ChangePhysician>();
			// changePhysicians must be non-null here, since its values are read without a check.
			for(ChangePhysician changePhysician : (Collection<ChangePhysician>) changePhysicians.values())
			{
				changePhysiciansList.add(changePhysician);
			}
			changePhysiciansBundle.putParcelableArrayList("key_change_physicians", changePhysiciansList);
			dest.writeBundle(changePhysiciansBundle);
			dest.writeParcelable(this.contactInformation, flags);
			dest.writeSerializable(this.booleanFlags);
		}
	}
	


}
