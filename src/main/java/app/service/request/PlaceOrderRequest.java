/*
 * Assembles the placeOrder request. addParams supplies the Login-token query parameters, and
 * getPostBody encodes the XML that getOrderXml builds from the RxOrderModel. getOrderXml calls the
 * helper methods, each of which turns one part of the model into nested elements through the
 * inherited element method. The body holds one prescriptionInfo per prescription with its
 * physician and hospital data, the health, insurance, dosage, doses-left and administering
 * answers, the contact preference, and either shipping or store-pickup details. Questionnaire
 * answers come from the patient info's Boolean and String maps, keyed by radio-group view ids.
 */
package app.service.request;

import android.text.TextUtils;
import android.util.Log;

import com.selvilor.specialtyrx.R;
import com.selvilor.specialtyrx.StateRepository;
import com.selvilor.specialtyrx.api.models.response.PrescriptionListResponse;
import com.selvilor.specialtyrx.data.models.PickupInfoModel;
import com.selvilor.specialtyrx.data.models.RxOrderModel;
import com.selvilor.specialtyrx.data.models.ShippingInfoModel;

import app.support.DateUtils3;
import app.support.ValidationUtils;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class PlaceOrderRequest extends ServiceRequest {
    public static final String LOG_TAG = "y4.m";

    // naming of this is a little misleading. this is sent in the api.  it does not describe a boolean response.
    public String paymentMethodResponse = "Use same form of payment as my last transaction";


    public String tokenId;
    /**
     * Must be set before getOrderXml runs; with a null model that method logs and returns null.
     */
    public RxOrderModel orderModel;

    public PlaceOrderRequest(RxOrderModel orderModel, String tokenId) {
        super("placeOrder");
        this.tokenId = tokenId;
        this.orderModel = orderModel;
        setUseSecurity(true);
        setUseToken(true);
        setUseParams(true);
        setUseHeader(true);
    }

    @Override
    public void addParams() {
        super.addParams();
        params.put("tokenType", "Login");
        params.put("tokenID", tokenId);
        params.put("channelName", "Web_MobAnd");
    }

    /**
     * Reads the yes/no answer and the optional comment for the physical or mental change question.
     * The Boolean map must hold an entry for this key, because questionXml takes a primitive
     * boolean and a null would throw a NullPointerException when unboxed. A missing comment is
     * passed on as null.
     */
    public final String overAllHealthXml() {
        HashMap<Integer, Boolean> bool = orderModel.getPatientInfo().getExtraValues();
        HashMap<Integer, String> str = orderModel.getPatientInfo().getStringValues();
        Boolean resp = bool.get(R.id.radioGroup_physical_mental_changes);
        Integer healthChangeKey = R.id.radioGroup_physical_mental_changes;
        String comment = str.get(healthChangeKey);
        String overallHealthXml = questionXml("overAllHealthChange", resp, comment);

        return overallHealthXml;
    }

    /**
     * Builds the physicianChanged flag, then physicianInfo and hospitalInfo, for one prescription.
     * A change is recorded when the patient's change-physician map has the prescription's Rx
     * number as a key. In that case the name, number and every hospital field come from that
     * ChangePhysician. Otherwise the prescriber on the prescription supplies the name and phone,
     * and all hospital fields stay null.
     */
    public final String physicianXml(PrescriptionListResponse.RxDetails rxDetails) {
        RxOrderModel.PatientInfoModel patientInfo = orderModel.getPatientInfo();
        boolean changePhysician = patientInfo.getChangePhysicians().containsKey(rxDetails.getRxNumber());
        String physicianChangedXml = element("physicianChanged", yesNo(changePhysician), true);
        RxOrderModel.PatientInfoModel.ChangePhysician changedToPhysician = patientInfo.getChangePhysician(rxDetails.getRxNumber());

        String doctorName = rxDetails.getPrescriberFirstName() + " " + rxDetails.getPrescriberLastName();
        String phoneNumber = rxDetails.getPrescriberPhone();
        // changedToPhysician is read only when changePhysician is true, so an absent entry for an
        // unchanged prescription is never dereferenced.
        if (changePhysician) {
            doctorName = changedToPhysician.getFirstName();
            phoneNumber = changedToPhysician.getLastName();
        }

        String docNameXml = element("physicianName", doctorName, true);
        String phoneNumberXml = element("physicianNumber", ValidationUtils.stripNonDigits(phoneNumber), true);
        String physicianXml = physicianChangedXml
                + element("physicianInfo", (docNameXml + phoneNumberXml), true);

        // Without a change these six values stay null, and element receives null for each of them.
        String hospitalName = null;
        String hospitalNumber = null;
        String hospitalAddress1 = null;
        String hospitalCity = null;
        String hospitalStateCode = null;
        String hospitalZipCode = null;

        if (changePhysician) {
            hospitalName = changedToPhysician.getSpecialty();
            hospitalNumber = ValidationUtils.stripNonDigits(changedToPhysician.getPracticeName());
            hospitalAddress1 = changedToPhysician.getPhone();
            hospitalCity = changedToPhysician.getFax();

            // The stored status index is mapped to a state. An UNKNOWN result leaves the state
            // code null instead of sending a code.
            StateRepository state = StateRepository.fromIndex(changedToPhysician.getStatus());
            if (StateRepository.UNKNOWN != state) {
                hospitalStateCode = state.getCode();
            }

            hospitalZipCode = changedToPhysician.getEmail();
        }

        // The six hospital elements are joined in this fixed order before hospitalInfo wraps them.
        String hospitals = element("hospitalName", hospitalName, true);
        hospitals += element("hospitalNumber", hospitalNumber, true);
        hospitals += element("hospitalAddress1", hospitalAddress1, true);
        hospitals += element("hospitalCity", hospitalCity, true);
        hospitals += element("hospitalStateCode", hospitalStateCode, true);
        hospitals += element("hospitalZipCode", hospitalZipCode, true);
        String hospitalXml = element("hospitalInfo", hospitals, true);

        physicianXml += hospitalXml;

        return physicianXml;
    }

    /**
     * Follows the same pattern as overAllHealthXml for the administering question, sent under
     * administerMedication. The Boolean answer must be present for this key.
     */
    public final String administeringIssuesXml() {
        HashMap<Integer, Boolean> bool = orderModel.getPatientInfo().getExtraValues();
        HashMap<Integer, String> str = orderModel.getPatientInfo().getStringValues();
        Boolean resp = bool.get(R.id.radioGroup_administering_issues);
        Integer administerKey = R.id.radioGroup_administering_issues;
        String comment = str.get(administerKey);
        String administeringIssuesXml = questionXml("administerMedication", resp, comment);

        return administeringIssuesXml;
    }

    /**
     * Follows the same pattern for the doses-left question, sent under dosesLeft. A null answer
     * fails on unboxing.
     */
    public final String dosesLeftXml() {
        HashMap<Integer, Boolean> bool = orderModel.getPatientInfo().getExtraValues();
        HashMap<Integer, String> str = orderModel.getPatientInfo().getStringValues();
        Boolean resp = bool.get(R.id.radioGroup_doses_left);
        Integer dosesleftKey = R.id.radioGroup_doses_left;
        String comment = str.get(dosesleftKey);
        String dosageAmountXml = questionXml("dosesLeft", resp, comment);

        return dosageAmountXml;
    }

    /**
     * Produces insuranceChanged, which holds the yes/no answer and an insuranceInfo block taken
     * from the patient's ChangeInsurance. The insuranceInfo block is built whatever the answer is,
     * so getChangeInsurance must return an object even when the answer is No.
     */
    public final String insuranceChangedXml() {
        RxOrderModel.PatientInfoModel patientInfo = orderModel.getPatientInfo();
        // get question response
        boolean answer = (Boolean) patientInfo.getExtraValues().get(R.id.radioGroup_insurance_changes);
        String answerResponse = booleanResponseXml(answer);

        // get insurance information (details)
        RxOrderModel.PatientInfoModel.ChangeInsurance changeInsurance = patientInfo.getChangeInsurance();

        // construct insurance information (xml)
        String providerName = element("insuranceProvider", changeInsurance.getInsurerName(), true);
        String phoneNumber = element("insurancePhoneNumber", ValidationUtils.stripNonDigits(changeInsurance.getMemberId()), true);
        String subscriberName = element("subscriberName", changeInsurance.getGroupId(), true);
        String subscriberPhone = element("subscriberPhoneNo", changeInsurance.getPlanName(), true);
        String relationshipName = element("relationWithSubscriber", changeInsurance.getRelationshipName(), true);
        String policyHolder = element("additionalNotes", changeInsurance.getPolicyHolder(), true);
        // The six detail elements are joined in this order inside insuranceInfo.
        String detailsXml = providerName + phoneNumber + subscriberName + subscriberPhone + relationshipName + policyHolder;
        String insuranceDetailsResponse = element("insuranceInfo", detailsXml, true);

        String insuranceChangedXml = element("insuranceChanged", answerResponse + insuranceDetailsResponse, true);
        return insuranceChangedXml;
    }

    /**
     * Follows the same pattern as the other questions, sent under dosageChanged. The Boolean goes
     * to questionXml directly, so it must not be null.
     */
    public final String dosageChangedXml() {
        RxOrderModel.PatientInfoModel patientInfo = orderModel.getPatientInfo();
        HashMap<Integer, Boolean> bool = patientInfo.getExtraValues();
        HashMap<Integer, String> str = patientInfo.getStringValues();
        Boolean answer = bool.get(R.id.radioGroup_dosage_change);
        Integer dosageChangeKey = R.id.radioGroup_dosage_change;
        String comment = str.get(dosageChangeKey);

        return questionXml("dosageChanged", answer, comment);
    }

    /**
     * Wraps storeNumber, followed by a storeAddress of five address elements, in
     * storePickupDetails. storeNumber is placed before the address even though it is built after
     * it.
     */
    public final String storePickupXml() {
        PickupInfoModel model = orderModel.getPickupInfo();
        String address1 = element("address1", model.getAddress1(), true);
        String address2 = element("address2", model.getAddress2(), true);
        String city = element("city", model.getCity(), true);
        String stateCode = element("stateCode", model.getStateCode(), true);
        String zipCode = element("zipCode", model.getZipCode(), true);
        String addressXml = address1 + address2 + city + stateCode + zipCode;

        String storeAddressXml = element("storeAddress", addressXml, true);
        String storeNumber = element("storeNumber", model.getStoreNumber(), true);
        String pickupXml = storeNumber + storeAddressXml;
        String storePickupXml = element("storePickupDetails", pickupXml, true);

        return storePickupXml;
    }

    /**
     * Builds a question element whose content is a userResponse of Yes or No followed by
     * additionalComments. For example, questionXml("dosesLeft", true, c) yields dosesLeft wrapping
     * userResponse Yes and additionalComments c.
     */
    public final String questionXml(String questionTag, boolean response, String comment) {
        String answerXml = booleanResponseXml(response);
        String comments = commentsXml(comment);
        String question = answerXml + comments;

        return element(questionTag, question, true);
    }

    public final String booleanResponseXml(boolean response) {
        return userResponseXml(yesNo(response));
    }

    public final String userResponseXml(String response) {
        return element("userResponse", response, true);
    }

    /**
     * Maps true to Yes and false to No. Every yes/no element in this order body gets its text from
     * here.
     */
    public final String yesNo(boolean response) {
        return response ? "Yes" : "No";
    }

    public final String commentsXml(String comment) {
        return element("additionalComments", comment, true);
    }

    /**
     * Returns speakToPharmacist followed by patientContactInfo as siblings, with no common parent.
     * The speak-to-pharmacist answer must be stored for its key, since it is cast and unboxed.
     */
    public final String contactXml() {
        RxOrderModel.PatientInfoModel patientInfoModel = orderModel.getPatientInfo();
        RxOrderModel.PatientInfoModel.ContactInformation contactInformation = patientInfoModel.getContactInformation();
        boolean speakWithPharmacist = (Boolean) patientInfoModel.getExtraValues().get(R.id.radioGroup_request_contact);
        String answerXml = element("speakToPharmacist", yesNo(speakWithPharmacist), false);
        String phoneNumber = contactInformation.getPhoneNumber();
        // TextUtils.isEmpty treats null and empty alike, so a missing phone number is sent as 0.
        String phone = TextUtils.isEmpty(phoneNumber) ? "0" : phoneNumber;
        String preferredPhone = element("preferredPhone", phone, true);
        String bestTime = element("bestTime", contactInformation.getPreferredCallWindow(), true);
        String contactXml = preferredPhone + bestTime;
        String patientContactInfo = element("patientContactInfo", contactXml, true);
        String contactXmls = answerXml + patientContactInfo;

        return contactXmls;
    }

    /**
     * Builds shippingDetails containing one shippingInfo made of addressChanged, first and last
     * name, address lines and city, state, zip and phone number, in that order. The phone number
     * is always sent as 0 and addressChanged as Yes.
     */
    public final String shippingXml() {
        ShippingInfoModel model = orderModel.getShippingInfo();

        // the address is always reported as changed
        String addressChanged = element("addressChanged", yesNo(true), true);

        // names
        String fname = "";
        String lname = "";
        // The trimmed recipient name is split on single spaces. A single word becomes the first
        // name with an empty last name. With more words, the last word is the last name and the
        // rest, each followed by a space, form the first name: a three-word name A B C gives
        // firstName "A B " with a trailing space and lastName "C".
        String[] splitName = model.getRecipientName().trim().split(" ");
        if (splitName.length == 1) {
            fname = splitName[0];
        } else {
            for (int i = 0; i < splitName.length - 1; i++) {
                fname += splitName[i] + " ";

            }
            lname = splitName[splitName.length - 1];
        }

        String recipientSegment = element("firstName", fname, true);
        recipientSegment += element("lastName", lname, true);

        String address = element("address1", model.getAddressLine1(), true);
        address += element("address2", model.getAddressLine2(), true);
        address += element("city", model.getCity(), true);

        // stateCode carries the value of getStateName from the shipping model.
        String state = element("stateCode", model.getStateName(), true);
        String zip = element("zipCode", model.getZipCode(), true);

        // phone number
        String phoneNumber = element("phoneNumber", "0", true);

        String shippingInfo = addressChanged + recipientSegment + address + state + zip + phoneNumber;
        String shippingInfoElement = element("shippingInfo", shippingInfo, true);

        String shippingDetails = element("shippingDetails", shippingInfoElement, true);

        return shippingDetails;
    }

    /**
     * Wraps the Rx number, drug name, a last-updated stamp, the estimated delivery date and the
     * given physician XML in prescriptionInfo. The stamp is the current time formatted with a
     * 12-hour hour, a colon and the AM/PM marker. The delivery date is the order model's order
     * date in year-month-day form. Both formats use the US locale, so digits and the marker do not
     * change with the device language.
     */
    public final String prescriptionXml(PrescriptionListResponse.RxDetails details, String physicianXml) {
        String drugName = details.getDrugName();
        String rxNumber = details.getRxNumber();
        // Fresh SimpleDateFormat instances are created on each call, so these formatters, which
        // are not thread-safe, are never shared.
        final SimpleDateFormat dateforrow = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss:a", Locale.US);
        final SimpleDateFormat dateOut = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

        String lastUpdatedTimeStamp = DateUtils3.formatDate(dateforrow, new Date());
        String estimatedDeliveryDate = DateUtils3.formatDate(dateOut, orderModel.getOrderDate());
        String prescriptionNo = element("prescriptionNo", rxNumber, true);
        String name = element("prescriptionName", drugName, true);
        String updatedTimeStamp = element("lastUpdatedTimeStamp", lastUpdatedTimeStamp, true);
        String deliveryDate = element("estimatedDeliveryDate", estimatedDeliveryDate, true);

        String prescriptions = prescriptionNo + name + updatedTimeStamp + deliveryDate + physicianXml;
        String prescriptionInfo = element("prescriptionInfo", prescriptions, true);

        return prescriptionInfo;
    }


    /**
     * Encodes getOrderXml as UTF-8 bytes. An encoding failure is logged and null is returned.
     */
    public byte[] getPostBody() {
        byte[] body = null;
        String xmlBody = null;

        try {
            xmlBody = getOrderXml();
            body = xmlBody.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            Log.e(LOG_TAG, "Exception in getPostBody", e);
        }
        return body;
    }

    public String getOrderXml() {
        if (null == orderModel) {
            Log.wtf(LOG_TAG, "Attempted to get the order xml with no order data set");
            return null;
        }

        // ipAddress and the payment text are built for both branches, but paymentInfo is placed
        // only in the pickup variant of the body.
        String ipAddressXml = element("ipAddress", ipAddress, true);
        String paymentInfoXml = element("paymentInfo", element("userResponse", paymentMethodResponse, true), true);
        // includeAdditionalSupplies carries the yes/no of the order model's getExpedited value.
        String includeAdditionalSuppliesXml = element("includeAdditionalSupplies",
                yesNo(orderModel.getExpedited()), false);

        String prescriptionsXml = "";
        // Each prescription yields its own prescriptionInfo with its physician and hospital XML
        // nested inside. All of them are collected in list order under one prescriptionDetails.
        for (PrescriptionListResponse.RxDetails details : (java.util.List<PrescriptionListResponse.RxDetails>) orderModel.getPrescriptions()) {
            prescriptionsXml += prescriptionXml(details, physicianXml(details));
        }
        String prescriptionDetailsXml = element("prescriptionDetails", prescriptionsXml, true);

        String shippingDetailsXml = null;
        String storePickupXml = null;
        // Only one of shippingDetailsXml and storePickupXml is built. The other stays null and is
        // concatenated only in the branch that built it.
        if (orderModel.getShipping()) {
            shippingDetailsXml = shippingXml();
        } else if (!orderModel.getShipping()) {
            storePickupXml = storePickupXml();
        }

        // These sections are built in every case and appear in the same order in both body
        // variants.
        String overAllHealthXml = overAllHealthXml();
        String insuranceChangedXml = insuranceChangedXml();
        String dosageChangedXml = dosageChangedXml();
        String dosageLeftXml = dosesLeftXml();
        String administeringXml = administeringIssuesXml();
        String contactXml = contactXml();

        String orderXml = null;
        // The shipping body ends with shippingDetails and ipAddress. The pickup body ends with
        // storePickupDetails, ipAddress and then paymentInfo.
        if (orderModel.getShipping()) {
            orderXml = element("placeOrderInfo",
                    prescriptionDetailsXml +
                            includeAdditionalSuppliesXml +
                            overAllHealthXml +
                            insuranceChangedXml +
                            dosageChangedXml +
                            dosageLeftXml +
                            administeringXml +
                            contactXml +
                            shippingDetailsXml +
                            ipAddressXml, false);
        } else if (!orderModel.getShipping()) {
            orderXml = element("placeOrderInfo",
                    prescriptionDetailsXml +
                            includeAdditionalSuppliesXml +
                            overAllHealthXml +
                            insuranceChangedXml +
                            dosageChangedXml +
                            dosageLeftXml +
                            administeringXml +
                            contactXml +
                            storePickupXml +
                            ipAddressXml +
                            paymentInfoXml, false);
        }
        return orderXml;
    }
}
