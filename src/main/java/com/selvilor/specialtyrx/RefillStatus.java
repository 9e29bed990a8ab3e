/*
 * Enumerates refill states, each with a full label and a newline-split short label; fromLabel
 * turns exact full-label text back into a state, with UNKNOWN as the fallback.
 */
package com.selvilor.specialtyrx;

public enum RefillStatus {

    READY_FOR_REFILL("Ready for Refill", "Ready\nfor\nRefill"),
    NOT_READY_FOR_REFILL("Not Ready for Refill", "Not\nReady for\nRefill"),
    RECENT_RX("Recent Prescription", "Recent\nPrescription"),
    NEW_RX("New Prescription", "New\nPrescription"),
    UNKNOWN("Unknown Status", "Unknown\nStatus");

    public String label;
    public String shortLabel;

    private RefillStatus(String label, String shortLabel) {
        this.label = label;
        this.shortLabel = shortLabel;
    }

    public static RefillStatus[] allValues() {
        return new RefillStatus[]{READY_FOR_REFILL, NOT_READY_FOR_REFILL, RECENT_RX, NEW_RX, UNKNOWN};
    }

    public static RefillStatus fromLabel(String label){
        for(RefillStatus e : RefillStatus.values()){
            // The match is exact and case-sensitive, so "ready for refill" yields UNKNOWN; a null
            // label also yields UNKNOWN because equals returns false.
            if(e.label.equals(label)){
                return e;
            }
        }
        return UNKNOWN;
    }
}
