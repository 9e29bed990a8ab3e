/*
 * Lists the screens and screen-level steps that can be tracked, each tied to one label string
 * built from pipe-separated segments. The constructor stores that label, and getValue, getName and
 * getTag all return the same stored string, so callers may use any of them interchangeably. all()
 * hands back a fresh array holding every constant in declaration order.
 */
package analytics;

public enum AnalyticsEvent {
    HOME_PAGE("acmesp|mapp|home"), VIEW_ORDER("acmesp|mapp|patients|view orders"), SIGN_IN("acmesp|mapp|patients|sign in"),
    SIGN_IN_ACTION("acmesp|mapp|patients|sign in success"), MANAGE_REMINDERS("acmesp|mapp|patients|manage reminders"), MANAGE_REMINDERS_ADHERENCE("acmesp|mapp|patients|reminder adherence"),
    VIEW_PROGRESS("acmesp|mapp|patients|view progress"), REMINDER_MISSED_REASON("acmesp|mapp|patients|reminder:reason"),
    REMINDER_SETUP1("acmesp|mapp|patients|reminder setup step 1"), REMINDER_SETUP2("acmesp|mapp|patients|reminder setup step 2"),
    FIND_STORE("acmesp|mapp|patients|store locator"), FIND_STORE_SEARCH_RESULT("acmesp|mapp|patients|store locator search results"),
    REMINDER_EDIT("acmesp|mapp|patients|edit reminder"), REMINDER_ALERT("acmesp|mapp|patients|reminder alert"),
    REGISTRATION_START("acmesp|mapp|patients|registration start"), REGISTRATION_CONFIRM_IDENTITY_RX("acmesp|mapp|patients|find your rx"),
    REGISTRATION_LEXIS_NEXIS("acmesp|mapp|patients|registration lexis nexis"), REGISTRATION_MANAGE_ACCOUNT("acmesp|mapp|patients|registration security"),
    REGISTRATION_COMPLETE("acmesp|mapp|patients|registration complete"), RESET_PASSWORD_SECURITY_QUESTION("acmesp|mapp|patients|reset password:security question"),
    RESET_PASSWORD_SUCCESS("acmesp|mapp|patients|reset password success"), ERROR("acmesp|mapp|patients|error"),
    RESET_PASSWORD_CREATE_NEW_PASSWORD("acmesp|mapp|patients|reset password:create new password"),
    /**
     * This label is its parent's label plus one more pipe segment, and the cancel and error steps
     * below follow the same pattern.
     */
    RESET_PASSWORD_CREATE_NEW_PASSWORD_SAVE_PASSWORD("acmesp|mapp|patients|reset password:create new password|save password"),
    RESET_PASSWORD_CREATE_NEW_PASSWORD_CANCEL("acmesp|mapp|patients|reset password:create new password|cancel"),
    RESET_PASSWORD_CREATE_NEW_PASSWORD_ERROR("acmesp|mapp|patients|reset password:create new password|error"),
    /**
     * The constant names spell UNLOLCK while their labels say unlock, so code must refer to these
     * constants by the names as written.
     */
    RESET_PASSWORD_UNLOLCK_ACCOUNT("acmesp|mapp|patients|reset password:unlock account"),
    RESET_PASSWORD_UNLOLCK_ACCOUNT_CONTINUE("acmesp|mapp|patients|reset password:unlock account|continue"),
    RESET_PASSWORD_UNLOLCK_ACCOUNT_CANCEL("acmesp|mapp|patients|reset password:unlock account|cancel"),
    RESET_PASSWORD_UNLOLCK_ACCOUNT_ERROR("acmesp|mapp|patients|reset password:unlock account|error"),
    RESET_PASSWORD_FORGOT_PASSWORD("acmesp|mapp|patients|forgot password"), RESET_PASSWORD_FORGOT_PASSWORD_CONTINUE("acmesp|mapp|patients|forgot password|continue"),
    RESET_PASSWORD_FORGOT_PASSWORD_CANCEL("acmesp|mapp|patients|forgot password|cancel"),
    RESET_PASSWORD_FORGOT_PASSWORD_CREATE_AN_ACCOUNT("acmesp|mapp|patients|forgot password|create an account"),
    /**
     * Unlike its sibling steps, this label joins the error part with a space instead of a pipe, so
     * splitting labels on pipes leaves that part inside the last segment.
     */
    RESET_PASSWORD_FORGOT_PASSWORD_ERROR("acmesp|mapp|patients|forgot password error"),
    CVS_RESET_PASSWORD_ACCOUNT_LOCKED("acmesp|mapp|patients|account locked"), CVS_RESET_PASSWORD_ACCOUNT_LOCKED_UNLOCK_ACCOUNT("acmesp|mapp|patients|account locked|unlock account"),
    /**
     * CVS_CHAT is the only label whose first segment differs from the one every other label here
     * starts with.
     */
    CVS_CHAT("acme|mapp|homepage"),
    CVS_RESET_PASSWORD_ACCOUNT_LOCKED_CLOSE("acmesp|mapp|patients|account locked|close");
    /**
     * Public and mutable, so reassigning it changes the result of all three getters for that
     * constant.
     */
    public String value;

    AnalyticsEvent(String str) {
        this.value = str;
    }

    public String getValue() {
        return this.value;
    }

    /**
     * getName and getTag return exactly what getValue returns, and none of the three transforms
     * the string.
     */
    public String getName() {
        return this.value;
    }

    public String getTag() {
        return this.value;
    }

    public static AnalyticsEvent[] all() {
        // The order matches declaration order, but the list is written by hand, so a constant
        // added to the enum appears here only if it is also added to this literal.
        return new AnalyticsEvent[]{HOME_PAGE, VIEW_ORDER, SIGN_IN, SIGN_IN_ACTION, MANAGE_REMINDERS, MANAGE_REMINDERS_ADHERENCE, VIEW_PROGRESS, REMINDER_MISSED_REASON,
                REMINDER_SETUP1, REMINDER_SETUP2, FIND_STORE, FIND_STORE_SEARCH_RESULT, REMINDER_EDIT, REMINDER_ALERT, REGISTRATION_START, REGISTRATION_CONFIRM_IDENTITY_RX,
                REGISTRATION_LEXIS_NEXIS, REGISTRATION_MANAGE_ACCOUNT, REGISTRATION_COMPLETE, RESET_PASSWORD_SECURITY_QUESTION, RESET_PASSWORD_SUCCESS, ERROR, RESET_PASSWORD_CREATE_NEW_PASSWORD,
                RESET_PASSWORD_CREATE_NEW_PASSWORD_SAVE_PASSWORD, RESET_PASSWORD_CREATE_NEW_PASSWORD_CANCEL, RESET_PASSWORD_CREATE_NEW_PASSWORD_ERROR, RESET_PASSWORD_UNLOLCK_ACCOUNT,
                RESET_PASSWORD_UNLOLCK_ACCOUNT_CONTINUE, RESET_PASSWORD_UNLOLCK_ACCOUNT_CANCEL, RESET_PASSWORD_UNLOLCK_ACCOUNT_ERROR, RESET_PASSWORD_FORGOT_PASSWORD,
                RESET_PASSWORD_FORGOT_PASSWORD_CONTINUE, RESET_PASSWORD_FORGOT_PASSWORD_CANCEL, RESET_PASSWORD_FORGOT_PASSWORD_CREATE_AN_ACCOUNT, RESET_PASSWORD_FORGOT_PASSWORD_ERROR,
                CVS_RESET_PASSWORD_ACCOUNT_LOCKED, CVS_RESET_PASSWORD_ACCOUNT_LOCKED_UNLOCK_ACCOUNT, CVS_CHAT, CVS_RESET_PASSWORD_ACCOUNT_LOCKED_CLOSE};
    }
}
