/*
 * Turns the prescription records of a list response into Prescription objects and answers refill
 * questions about them. fromResponse walks the response history and hands each RxDetails to
 * fromDetails. fromDetails copies fields through the setters and fixes a few values of its own:
 * the processing center text, a fill count of zero and hidden set to false. Equality and hashing
 * rest on the rx number alone, and a Prescription also counts as equal to an RxDetails that
 * carries the same number. isRefillDue combines the refill status looked up from the UI section
 * label with the excluded-drug flag.
 */
package app.reminder;

import com.selvilor.specialtyrx.RefillStatus;
import com.selvilor.specialtyrx.api.models.response.PrescriptionListResponse;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Model of a single prescription, built from a {@link PrescriptionListResponse.RxDetails}.
 */
public class Prescription {

    public String rxNumber = null;
    public String drugName;
    public Date issueDate = null;
    public Date expirationDate = null;
    public String fillStatus;
    public String dosageForm = null;
    public String uiSection;
    public String prescriberName;
    /**
     * Default display text for the processing center; fromDetails sets the same text again, so the
     * two places have to change together.
     */
    public String processingCenter = "CVS Specialty\nProcessing Center";
    public Date lastFilledDate = null;
    /**
     * daysSupply, fillCount and refills start at -1 and keep it until a setter runs; fromDetails
     * replaces fillCount with 0 and the other two with the values from RxDetails.
     */
    public int daysSupply = -1;
    public int fillCount = -1;
    public int refills = -1;
    public PrescriptionListResponse.TrackingInfo trackingInfo = null;
    public boolean excludedDrug;
    public boolean active;
    public boolean hidden;

    /**
     * Returns null for a null input, so fromResponse can pass history entries straight through.
     * Fields not read from RxDetails get fixed values: fill count 0 and hidden false, and active
     * keeps its default false.
     */
    public static Prescription fromDetails(PrescriptionListResponse.RxDetails rxDetails) {

        if (rxDetails == null) {
            return null;
        }

        Prescription prescription = new Prescription();
        prescription.setRxNumber(rxDetails.getRxNumber());
        prescription.setDrugName(rxDetails.getDrugName());
        prescription.setDosageForm(rxDetails.getDosageForm());
        // First and last names are joined with one space, e.g. "Ann" and "Lee" give "Ann Lee".
        prescription.setPrescriberName(rxDetails.getPrescriberFirstName() + " " + rxDetails.getPrescriberLastName());
        prescription.setFillStatus(rxDetails.getFillStatus());
        prescription.setUiSection(rxDetails.getUiDisplaySection());
        prescription.setProcessingCenter("CVS Specialty\nProcessing Center");
        prescription.setIssueDate(rxDetails.getRxIssueDateAsDate());
        prescription.setExpirationDate(rxDetails.getRxExpirationDateAsDate());
        prescription.setLastFilledDate(rxDetails.getRxLastFilledDateAsDate());
        prescription.setRefills(rxDetails.getAvailableRefills());
        prescription.setDaysSupply(rxDetails.getDaysSupply());
        prescription.setFillCount(0);
        prescription.setHidden(false);
        String excludedDrugInd = rxDetails.getExcludedDrugIndicator();
        // Only "Y", in either case, marks the drug excluded; null, "N" or any other text leaves it
        // false, which keeps the prescription eligible in isRefillDue.
        prescription.setExcludedDrug(excludedDrugInd != null && excludedDrugInd.equalsIgnoreCase("Y"));
        // Tracking info is copied only when present, so the field stays at its default null
        // otherwise.
        if (rxDetails.getTrackingInfo() != null) {
            prescription.setTrackingInfo(rxDetails.getTrackingInfo());
        }
        return prescription;
    }

    /**
     * Converts from a prescription list response to a list of Prescription objects
     *
     * @param prescriptionListResponse the response to parse into a list of {@link Prescription}s
     * @return a list of prescriptions, or null if the response or its history is null
     */
    public static List<Prescription> fromResponse(PrescriptionListResponse prescriptionListResponse) {
        if (prescriptionListResponse == null || prescriptionListResponse.getRxHistory() == null) {
            return null;
        }

        // Capacity is the history size, and one element is added per RxDetails. An empty history
        // gives an empty list, and a null history entry yields a null element because fromDetails
        // returns null for it.
        List<Prescription> prescriptions = new ArrayList<>(prescriptionListResponse.getRxHistory().size());
        for (PrescriptionListResponse.RxDetails rxDetails : prescriptionListResponse.getRxHistory()) {
            Prescription prescription = Prescription.fromDetails(rxDetails);
            prescriptions.add(prescription);
        }

        return prescriptions;
    }

    public void setIssueDate(Date issueDate) {
        this.issueDate = issueDate;
    }

    public void setLastFilledDate(Date lastFilledDate) {
        this.lastFilledDate = lastFilledDate;
    }

    public void setProcessingCenter(String processingCenter) {
        this.processingCenter = processingCenter;
    }

    public void setPrescriberName(String prescriberName) {
        this.prescriberName = prescriberName;
    }

    public void setFillCount(int fillCount) {
        this.fillCount = fillCount;
    }

    public void setRefills(int refills) {
        this.refills = refills;
    }

    public void setRxNumber(String rxNumber) {
        this.rxNumber = rxNumber;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setTrackingInfo(PrescriptionListResponse.TrackingInfo trackingInfo) {
        this.trackingInfo = trackingInfo;
    }

    public void setUiSection(String uiDisplaySection) {
        this.uiSection = uiDisplaySection;
    }

    public int getDaysSupply() {
        return daysSupply;
    }

    public String getDrugName() {
        return drugName;
    }

    public Date getExpirationDate() {
        return expirationDate;
    }

    @Override
    public boolean equals(Object obj) {
        // Compares by rx number only, against either a Prescription or a raw RxDetails. Two null
        // rx numbers count as equal, and an object of any other type never does.
        if (obj instanceof Prescription || obj instanceof PrescriptionListResponse.RxDetails) {
            if (obj instanceof Prescription) {
                return this.rxNumber != null && this.rxNumber.equals(((Prescription) obj).getRxNumber())
                        || this.rxNumber == null && ((Prescription) obj).getRxNumber() == null;
            }

            else {
                return this.rxNumber != null && this.rxNumber.equals(((PrescriptionListResponse.RxDetails) obj).getRxNumber())
                        || this.rxNumber == null && ((PrescriptionListResponse.RxDetails) obj).getRxNumber() == null;
            }
        }

        else { // neither a Prescription nor an RxDetails, so not equal.
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Uses the same rx number as equals, with 0 for null, so equal Prescriptions share a hash.
        return rxNumber == null ? 0 : rxNumber.hashCode();
    }

    public String getFillStatus() {
        return fillStatus;
    }

    public String getDosageForm() {
        return dosageForm;
    }

    public Date getIssueDate() {
        return issueDate;
    }

    public Date getLastFilledDate() {
        return lastFilledDate;
    }

    public String getProcessingCenter() {
        return processingCenter;
    }

    public String getPrescriberName() {
        return prescriberName;
    }

    public int getFillCount() {
        return fillCount;
    }

    public int getRefills() {
        return refills;
    }

    public String getRxNumber() {
        return rxNumber;
    }

    public PrescriptionListResponse.TrackingInfo getTrackingInfo() {
        return trackingInfo;
    }

    public boolean isExcludedDrug() {
        return excludedDrug;
    }

    public boolean isReadyForRefill() {
        // The constant is the receiver of equals, so a null result from fromLabel yields false
        // rather than an exception.
        return RefillStatus.READY_FOR_REFILL.equals(RefillStatus.fromLabel(uiSection));
    }

    public boolean isRefillDue() {
        // Due means the UI section maps to READY_FOR_REFILL and the drug is not excluded; e.g. a
        // ready prescription with indicator "Y" is not due.
        return isReadyForRefill() && !isExcludedDrug();
    }

    public boolean isActive() {
        return active;
    }

    public void setDaysSupply(int daysSupply) {
        this.daysSupply = daysSupply;
    }

    @Override
    public String toString() {
        // Serializes the instance fields, including dates and tracking info, to JSON with a new
        // Gson on each call.
        return new Gson().toJson(this);
    }

    public void setDrugName(String drugName) {
        this.drugName = drugName;
    }

    public void setExcludedDrug(boolean excludedDrug) {
        this.excludedDrug = excludedDrug;
    }

    public void setExpirationDate(Date expirationDate) {
        this.expirationDate = expirationDate;
    }

    public void setFillStatus(String fillStatus) {
        this.fillStatus = fillStatus;
    }

    public void setDosageForm(String dosageForm) {
        this.dosageForm = dosageForm;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }
}
