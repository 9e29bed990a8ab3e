/*
 * Names the keys under which tracking data is recorded, each constant holding one key string that
 * getValue, getKey, getName and getTag all return unchanged. all() returns a new array with every
 * constant in declaration order.
 */
package analytics;

public enum AnalyticsKey {
    CVS_PAGE("cvs.page"), CVS_LOGIN_STATE("cvs.loginstate"), CVS_REGISTRATION_STATE("cvs.registrationstate"), CVS_PLATFORM("cvs.platform"),
    CVS_SUBSECTION1("cvs.subsection1"), CVS_SUBSECTION2("cvs.subsection2"), CVS_SUBSECTION3("cvs.subsection3"), CVS_SUBSECTION4("cvs.subsection4"),
    /**
     * ACTION is the one key without the dotted prefix the others share, and its key differs from
     * CVS_ACTION's key further down.
     */
    CVS_PAGE_DETAIL("cvs.pagedetail"), ACTION("action"), CVS_PAGETYPE("cvs.pagetype"), CVS_ENVIRONMENT("cvs.environment"),
    CVS_CHAT_DISPLAYED("cvs.chatdisplayed"), CVS_CAMPAIGN("cvs.campaign"), CVS_LOGIN_SUCCESS("cvs.loginsuccess"),
    CVS_LOGIN_METHOD("cvs.loginmethod"), CVS_INTERACTIONS("cvs.interactions"), CVS_INTERACTION_DETAIL("cvs.interactiondetail"),
    CVS_TOOL_TYPE("cvs.tooltype"), CVS_STORE_ID("cvs.storeid"), CVS_STORE_CALL("cvs.call"),
    CVS_STORE_TOOL_USAGE("cvs.toolusage"), CVS_STORE_GET_DIRECTIONS("cvs.getdirections"), CVS_PATIENT_ID("cvs.patientid"),
    CVS_USER_TYPE("cvs.usertype"), CVS_ACTION("cvs.action"), CVS_ENTRY_METHOD("cvs.entrymethod"),
    CVS_FORM_START("cvs.formstart"), CVS_FORM_NAME("cvs.formname"), CVS_FORM_COMPLETE("cvs.formcomplete"),
    /**
     * CVS_FORMNAME holds the same key string as CVS_FORM_NAME, so both constants write to one key
     * and a lookup by string cannot tell them apart.
     */
    CVS_FORMNAME("cvs.formname"), CVS_LOGINATTEMPTS("cvs.loginattempts"), CVS_TOUCH_ENABLED("cvs.touchenabled"),
    CVS_REGISTRATION_TYPE("cvs.registrationtype"), CVS_REGISTRATION_START("cvs.registrationstart"), CVS_REGISTRATION_COMPLETE("cvs.registrationcomplete"),
    CVS_REGISTRATION_SELF_SERVICE_TYPE("cvs.selfservicetype"), CVS_REGISTRATION_SELF_SERVICE_TRANSACTION_START("cvs.selfservicetransactionstart"),
    /**
     * This key keeps mixed case while the rest are lower case, so any case-sensitive match must
     * use it exactly as written.
     */
    CVS_REGISTRATION_SELF_SERVICE_TRANSACTION_COMPLETE("cvs.SelfServiceTransactionComplete"), CVS_REGISTRATION_RX_SAM("cvs.rxsecurityauthenticationmethod"),
    CVS_ERROR_CODE("cvs.errorcode"), CVS_SITE_ERROR("cvs.siterror"), CVS_SITE_MESSAGE("cvs.sitemessage"),
    CVS_PREVIOUS_PAGE("cvs.previouspage");
    /**
     * Public and not final, so changing it alters what all four getters return for that constant.
     */
    public String value;

    AnalyticsKey(String str) {
        this.value = str;
    }

    public String getValue() {
        return this.value;
    }

    public String getKey() {
        return this.value;
    }

    public String getName() {
        return this.value;
    }

    public String getTag() {
        return this.value;
    }

    public static AnalyticsKey[] all() {
        // Built from a hand-written list in declaration order, so a new constant must be added
        // here too or callers of all() will not see it.
        return new AnalyticsKey[]{CVS_PAGE, CVS_LOGIN_STATE, CVS_REGISTRATION_STATE, CVS_PLATFORM, CVS_SUBSECTION1, CVS_SUBSECTION2, CVS_SUBSECTION3, CVS_SUBSECTION4, CVS_PAGE_DETAIL, ACTION, CVS_PAGETYPE, CVS_ENVIRONMENT, CVS_CHAT_DISPLAYED, CVS_CAMPAIGN, CVS_LOGIN_SUCCESS, CVS_LOGIN_METHOD, CVS_INTERACTIONS, CVS_INTERACTION_DETAIL, CVS_TOOL_TYPE, CVS_STORE_ID, CVS_STORE_CALL, CVS_STORE_TOOL_USAGE, CVS_STORE_GET_DIRECTIONS, CVS_PATIENT_ID, CVS_USER_TYPE, CVS_ACTION, CVS_ENTRY_METHOD, CVS_FORM_START, CVS_FORM_NAME, CVS_FORM_COMPLETE, CVS_FORMNAME, CVS_LOGINATTEMPTS, CVS_TOUCH_ENABLED, CVS_REGISTRATION_TYPE, CVS_REGISTRATION_START, CVS_REGISTRATION_COMPLETE, CVS_REGISTRATION_SELF_SERVICE_TYPE, CVS_REGISTRATION_SELF_SERVICE_TRANSACTION_START, CVS_REGISTRATION_SELF_SERVICE_TRANSACTION_COMPLETE, CVS_REGISTRATION_RX_SAM, CVS_ERROR_CODE, CVS_SITE_ERROR, CVS_SITE_MESSAGE, CVS_PREVIOUS_PAGE};
    }
}
