/*
 * Defines a fixed set of tracked user actions, each bound to a pipe-separated label string that
 * callers read through getValue or the public value field.
 */
package analytics;

public enum AnalyticsAction {
    /**
     * ACTION_REMINDER_MISSED_REASON's label is ACTION_REMINDER_MISSED's label with a trailing
     * colon added, so the two strings differ only in that last character.
     */
    SIGN_IN_START("acmesp|mapp|patients|sign in start"), ACTION_REMINDER_MISSED_REASON("acmesp|mapp|patients|reminder:adherence missed:"),
    ACTION_REMINDER_MISSED("acmesp|mapp|patients|reminder:adherence missed"), ACTION_REMINDER_NOT_MISSED("acmesp|mapp|patients|reminder:adherence not missed"),
    ACTION_REMINDER_SUCCESS("acmesp|mapp|patients|new reminder setup success"), ACTION_REMINDER_EDIT_SUCCESS("acmesp|mapp|patients|edit reminder success"),
    ACTION_HOME_CALL_US_TOLL_FREE("acmesp|mapp|patients|call tollfree"), ACTION_TRACK_PACKAGE("acmesp|mapp|patients|track package"),
    ACTION_FIND_STORE_CALL_STORE("acmesp|mapp|patients|store locator call store"), ACTION_FIND_STORE_DIRECTIONS("acmesp|mapp|patients|store locator directions"),
    ACTION_REGISTRATION_TYPE_PATIENT("acmesp|mapp|patients|Patient"), ACTION_REGISTRATION_TYPE_PARENT_MINOR("acmesp|mapp|patients|Parent minor Selected"),
    FIRST_TIME_TOUCH("acmesp|mapp|patients|Enable Touch"), SIGN_IN_COMPLETED("acmesp|mapp|patients|sign in completed");
    /**
     * Public and not final, so assigning it anywhere changes what getValue returns for that
     * constant from then on.
     */
    public String value;

    AnalyticsAction(String str) {
        this.value = str;
    }

    public String getValue() {
        return this.value;
    }

    public static AnalyticsAction[] all() {
        // Builds a new array on every call, listing each constant in declaration order, so a
        // caller that changes the array affects no other caller.
        return new AnalyticsAction[]{SIGN_IN_START, ACTION_REMINDER_MISSED_REASON, ACTION_REMINDER_MISSED, ACTION_REMINDER_NOT_MISSED, ACTION_REMINDER_SUCCESS, ACTION_REMINDER_EDIT_SUCCESS, ACTION_HOME_CALL_US_TOLL_FREE, ACTION_TRACK_PACKAGE, ACTION_FIND_STORE_CALL_STORE, ACTION_FIND_STORE_DIRECTIONS, ACTION_REGISTRATION_TYPE_PATIENT, ACTION_REGISTRATION_TYPE_PARENT_MINOR, FIRST_TIME_TOUCH, SIGN_IN_COMPLETED};
    }
}
