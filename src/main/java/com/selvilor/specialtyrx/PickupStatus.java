/*
 * Enumerates pickup states, each with a full label and a short label split across lines with
 * newlines; fromLabel turns text back into a state and falls back to UNKNOWN.
 */
package com.selvilor.specialtyrx;

public enum PickupStatus {

    READY_TO_PICKUP("Ready to pick-up", "Ready to\npick-up"),
    PICKED_UP("Picked-up", "Picked Up"),
    SHIPPED("Shipped", "Shipped"),
    IN_PROCESS("In Process", "In\nProcess"),
    CANCELED("Cancelled", "Cancelled"),
    UNKNOWN("Unknown Status", "Unknown\nStatus");

    public String label;
    public String shortLabel;

    private PickupStatus(String label, String shortLabel) {
        this.label = label;
        this.shortLabel = shortLabel;
    }

    public static PickupStatus[] allValues() {
        return new PickupStatus[]{READY_TO_PICKUP, PICKED_UP, SHIPPED, IN_PROCESS, CANCELED, UNKNOWN};
    }

    public static PickupStatus fromLabel(String label){
        // A null label gives UNKNOWN instead of failing in toLowerCase.
        if (label == null) {
            return UNKNOWN;
        }

        for(PickupStatus e : PickupStatus.values()){
            // Only the full label is compared, ignoring case, so "shipped" yields SHIPPED, while
            // "Canceled" does not match "Cancelled" and yields UNKNOWN.
            if(e.label.toLowerCase().equalsIgnoreCase(label.toLowerCase())){
                return e;
            }
        }
        return UNKNOWN;
    }
}
