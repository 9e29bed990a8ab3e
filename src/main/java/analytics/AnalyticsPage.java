/*
 * Maps each constant to a fixed string tag for analytics: full page paths built from
 * pipe-separated segments such as "acmesp|mapp|patients|sign in", short page-detail labels
 * repeating a path's last segment, action names prefixed "AMACTION:", interaction fragments, and
 * single values such as "1", "yes" or "+1". The constructor stores the tag once, and getTag,
 * getName and getValue all return that same string. allTags returns a fresh array of a
 * hand-maintained list of constants. Several constants share one tag, so a tag string cannot be
 * mapped back to a single constant.
 */
package analytics;

public enum AnalyticsPage {

    /**
     * The home path has three segments, "acmesp|mapp|home", while most patient pages add a
     * "patients" segment; the short form of each appears further down, e.g. "about us" for the
     * about path.
     */
    CVS_HOME_PAGE("acmesp|mapp|home"), CVS_ABOUT("acmesp|mapp|patients|about us"), CVS_PRIVACY("acmesp|mapp|patients|privacy"), CVS_TERMS_CONDITIONS_PAGE("acmesp|mapp|patients|terms and conditions"),
    /**
     * The _PAGE suffix does not mark one form: CVS_TERMS_CONDITIONS_PAGE holds the full path while
     * CVS_TERMS_CONDITIONS, declared later, holds the short label.
     */
    CVS_SECURITY_QUESTION1("acmesp|mapp|patients|security question 1"), CVS_SECURITY_QUESTION2("acmesp|mapp|patients|security question 2"), CVS_CUSTOM_FREQUENCY("acmesp|mapp|patients|custom frequency"), CVS_FEEDBACK("acmesp|mapp|patients|send us feedback"),
    /**
     * These are state labels, not paths, and mix case, e.g. "Registered"; equals comparisons
     * against them are case-sensitive.
     */
    CVS_LOGIN_STATE("loggedin"), CVS_NOT_LOGIN_STATE("anonymous"), CVS_REGISTRATION_STATE("Registered"), CVS_SPECIALTY_USER("Acme Pharmacy User"), CVS_UN_REGISTRATION_STATE("Rx Registration status unknown"),
    /**
     * The platform tags are prefixes of one another, "mapp", "acmesp|mapp" and
     * "acmesp|mapp|patients"; the last two repeat the tags of CVS_SUBSECTION and
     * CVS_SUBSECTION_PATIENTS.
     */
    CVS_PLATFORM("mapp"), CVS_PLATFORM_SUBSECTION("acmesp|mapp"), CVS_PLATFORM_PATIENTS("acmesp|mapp|patients"), CVS_INTERACTION_DETAIL("reminder:adherence missed reason|"),
    /**
     * Interaction details end in "|", so text appended to one becomes a new segment, e.g.
     * "reminder:adherence|" plus "x" gives "reminder:adherence|x"; the two entry-method tags use
     * underscores instead.
     */
    CVS_INTERACTION_DETAIL_ADHERENCE("reminder:adherence|"),CVS_ENTRY_METHOD_UNLOCK_PW_FLOW ("unlock_account"),CVS_ENTRY_METHOD_FOGROT_PW_FLOW ("password_reset"), CVS_INTERACTION_DETAIL_REMINDER_SUCCESS ("reminder:new setup success|"),CVS_INTERACTION_DETAIL_REMINDER_EDIT_SUCCESS ("reminder:edit success|"),
    /**
     * The view orders and reminder alert tags come in path and last-segment pairs, while "manage
     * reminders" and "reminder adherence" have only the short form.
     */
    CVS_VIEW_ORDER("acmesp|mapp|patients|view orders"), CVS_HOME_PAGE_DETAIL("home"), CVS_VIEW_ORDER_PAGE_DETAIL("view orders"), CVS_MANAGE_REMINDERS_PAGE_DETAIL("manage reminders"),CVS_HOME_REMINDER_ALERT("acmesp|mapp|patients|reminder alert"), CVS_HOME_REMINDER_ALERT_PAGE_DETAIL("reminder alert"),CVS_MANAGE_REMINDERS_ADHERENCE_PAGE_DETAIL("reminder adherence"),
    CVS_VIEW_PROGRESS_PAGE_DETAIL("view progress"),CVS_REMINDER_MISSED_REASON_PAGE_DETAIL("reminder:reason"),CVS_RESET_PASSWORD_ACCOUNT_LOCKED_PAGEDETAIL("account locked"),CVS_RESET_PASSWORD_SECUITY_QUESTION_PAGEDETAIL("reset password:security question"),
    /**
     * CVS_DEV and CVS_PROD hold the same words that AdobeAnalytics.init compares env_name against,
     * though init uses its own literal rather than these constants.
     */
    CVS_RESET_PASSWORD_SUCCESS_PAGEDETAIL("reset password success"), CVS_REMINDER_SETUP1("reminder setup step 1"),CVS_REMINDER_SETUP2("reminder setup step 2"),CVS_REMINDER_EDIT("edit reminder"),CVS_STORE_LOCATOR("store locator"),CVS_HOMEPAGE("homepage"),CVS_DEV("dev"),CVS_PROD("prod"),
    /**
     * Action names carry the "AMACTION:" prefix and their detail drops it, but the error actions
     * put spaces around the pipes, "Pharmacy | Chat Icon | ...", so they do not match the unspaced
     * detail strings.
     */
    CVS_CHAT_DISPLAYED_1("1"), CVS_CHAT_DEEPLINK_ACTION_NAME("AMACTION:pharmacy|chat icon|view_recent_orders"), CVS_CHAT_DEEPLINK_ACTION_DETAIL("Pharmacy|Chat icon|view_recent_orders"), CVS_CHAT_DEEPLINK_ERROR_ACTION("AMACTION:Pharmacy | Chat Icon | Pharmacy Chat Error"), CVS_CHAT_DEEPLINK_ERROR_ACTION_DETAIL("Pharmacy|Chat icon|Pharmacy Chat Link Error"),
    /**
     * Both constants here share the deeplink error action's tag, so this detail keeps the
     * "AMACTION:" prefix.
     */
    CVS_CHAT_ERROR_ACTION("AMACTION:Pharmacy | Chat Icon | Pharmacy Chat Error"), CVS_CHAT_ERROR_DETAIL("AMACTION:Pharmacy | Chat Icon | Pharmacy Chat Error"),
    /**
     * Paired as action and detail: "AMACTION:homepage|chat_open" and "homepage|chat_open"; the
     * back and close pairs below follow the same pattern.
     */
    CVS_CHAT_OPEN("AMACTION:homepage|chat_open"),CVS_CHAT_OPEN_INTERACTION_DETAILS("homepage|chat_open"),
    CVS_CHAT_BACK_BUTTON_ACTION("AMACTION:homepage|chat_back"),CVS_CHAT_BACK_BUTTON_INTERACTIONS("homepage|chat_back"),
    /**
     * The icon-click tag joins "mapp" and "Pharmacy" with a colon, so splitting it on pipes yields
     * "mapp:Pharmacy" as one segment.
     */
    CVS_CHAT_CLOSE_BUTTON_ACTION("AMACTION:homepage|chat_close"),CVS_CHAT_CLOSE_BUTTON_INTERACTIONS("homepage|chat_close"),CVS_CHAT_ICON_CLICK("acmesp|mapp:Pharmacy|Chat icon"),
    CVS_STORE_LOCATOR_SEARCH_RESULT("store locator search results"), CVS_RESET_PASSWORD_FORGOT_PASSWORD_PAGE_DETAIL("forgot password"),
    /**
     * Click tags append the control to the page-detail label after a pipe: "forgot password" plus
     * "|continue" gives "forgot password|continue".
     */
    CVS_RESET_PASSWORD_CONTINUE_CLICKED("forgot password|continue"),
    CVS_RESET_PASSWORD_CANCEL_CLICKED("forgot password|cancel"),
    CVS_RESET_PASSWORD_CREATE_AN_ACCOUNT_CLICKED("forgot password|create an account"),
    CVS_RESET_PASSWORD_ERROR("forgot password|error"),CVS_RESET_PASSWORD_AL_UNLOCK_ACCOUNT("account locked|unlock account"),
    CVS_RESET_PASSWORD_AL_CLOSE("account locked|close"),
    /**
     * Within the reset-password flow the step follows a colon, "reset password:unlock account",
     * and any click or error suffix follows a pipe.
     */
    CVS_RESET_PASSWORD_UNLOCK_ACCOUNT_PAGEDETAIL("reset password:unlock account"),
    CVS_RESET_PASSWORD_UNLOCK_ACCOUNT_CONTINUE_CLICKED("reset password:unlock account|continue"),
    CVS_RESET_PASSWORD_UNLOCK_ACCOUNT_CANCEL_CLICKED("reset password:unlock account|cancel"),
    CVS_RESET_PASSWORD_UNLOCK_ACCOUNT_ERROR("reset password:unlock account|error"),
    CVS_RESET_PASSWORD_CREATE_NEW_PASSWORD_PAGEDETAIL("reset password:create new password"),
    CVS_RESET_PASSWORD_CREATE_NEW_PASSWORD_CONTINUE_CLICKED("reset password:create new password|save password"),
    CVS_RESET_PASSWORD_CREATE_NEW_PASSWORD_CANCEL_CLICKED("reset password:create new password|cancel"),
    /**
     * Unlike the other error tags, this one joins "error" with a space rather than "|error".
     */
    CVS_RESET_PASSWORD_CREATE_NEW_PASSWORD_ERROR("reset password:create new password error"),
    /**
     * Each of these five paths is "acmesp|mapp|patients|" followed by the matching page-detail tag
     * declared above.
     */
    CVS_RESET_PASSWORD_FORGOT_PASSWORD("acmesp|mapp|patients|forgot password"),
    CVS_RESET_PASSWORD_UNLOCK_ACCOUNT("acmesp|mapp|patients|reset password:unlock account"),
    CVS_RESET_PASSWORD_CREATE_NEW_PASSWORD("acmesp|mapp|patients|reset password:create new password"),
    CVS_RESET_PASSWORD_RESET_PASSWORD_SUCCESS("acmesp|mapp|patients|reset password success"),
    CVS_RESET_PASSWORD_SECURITY_QUESTION("acmesp|mapp|patients|reset password:security question"),
    CVS_SUBSECTION_PATIENTS("acmesp|mapp|patients"),
    CVS_SIGNIN_PAGE_DETAIL("sign in"),
    SIGN_IN("acmesp|mapp|patients|sign in"),
    /**
     * Repeats CVS_STORE_LOCATOR's tag, so either constant yields "store locator".
     */
    STORE_LOCATOR("store locator"),
    CVS_ERROR("acmesp|mapp|patients|error"),
    /**
     * FORM_START_1, FORM_COMPLETE_1, CVS_CHAT_DISPLAYED_1 and four registration flags all hold
     * "1", so their tags alone cannot tell them apart.
     */
    FORM_START_1("1"),
    SIGN_IN_ERROR("sign in|error dismiss"),
    /**
     * Uses a "sec eng" segment in place of "patients", so it falls outside the patients path
     * prefix.
     */
    PREVIOUS_PAGE_OTP("acmesp|mapp|sec eng|enter the code we sent"),
    SIGN_IN_UNLOCK_ACCOUNT("sign in|error unlock my account"),
    HOME_CALL_US_TOLL_FREE("call tollfree"),
    TRACK_PACKAGE("track package"),
    /**
     * FORM_NAME_SIGN_IN and SIGN_IN_FORM_NAME both hold "sign in form".
     */
    FORM_NAME_SIGN_IN("sign in form"),
    LOGIN_METHOD_STANDARD("standard sign in"),
    LOGIN_METHOD_TOUCH("touch screen"),
    FORM_COMPLETE_1("1"),
    SIGN_IN_FORM_NAME("sign in form"),
    /**
     * The plus sign is part of the string "+1"; the tag is text, not a number.
     */
    LOGIN_ATTEMPTS("+1"),

    NAV_MENU_SIGNOUT("nav menu|sign out button"),
    //Registration pages
    REGISTRATION_PAGE_NAME("acmesp|mapp|patients|registration start"),
    REGISTRATION_PAGE_DETAIL("registration start"),
    //Registration Settings.
    REGISTRATION_TYPE_CLASSIC("1001"),
    /**
     * Registration types mix forms: the numeric string "1001" just above, capitalized words here
     * and "quick reg:" labels below, each matched only as the exact string.
     */
    REGISTRATION_TYPE_PATIENT("Patient"),
    REGISTRATION_TYPE_PARENT_MINOR("Parent Minor"),
    REGISTRATION_TYPE_QUICK_CC("quick reg: cc"),
    REGISTRATION_TYPE_QUICK_RFR("quick reg: rfr"),
    REGISTRATION_TYPE_QUICK_TAP("quick reg: tap"),
    REGISTRATION_TYPE_QUICK_OLP("quick reg: olp"),
    REGISTRATION_START("1"),
    REGISTRATION_FORM_NAME("registration form"),
    /**
     * Path and short-label pair, following the same "acmesp|mapp|patients|" plus detail pattern as
     * the sign-in tags.
     */
    REGISTRATION_LEXIS_NEXIS_PAGE_NAME("acmesp|mapp|patients|registration lexis nexis"),
    REGISTRATION_LEXIS_NEXIS_PAGE_DETAIL("registration lexis nexis"),
    REGISTRATION_FORM_COMPLETE("1"),
    REGISTRATION_FORM_START("1"),

    /**
     * REGISTRATION_COMPLETE, REGISTRATION_START and both REGISTRATION_FORM flags all hold "1".
     */
    REGISTRATION_COMPLETE("1"),
    REGISTRATION_CONFIRM_IDENTITY_RX_PAGE_NAME("acmesp|mapp|patients|find your rx"),
    REGISTRATION_CONFIRM_IDENTITY_RX_PAGE_DETAIL("find your rx"),
    /**
     * These two labels contain capitals and spaces and are not path segments.
     */
    REGISTRATION_CONFIRM_IDENTITY_RX_SAM("Pill Info"),
    REGISTRATION_CONFIRM_IDENTITY_LEXIS_NEXIS_SAM("Lexis Nexis"),
    REGISTRATION_PAGE_MANAGE_ACCOUNT("acmesp|mapp|patients|registration security"),
    REGISTRATION_PAGE_MANAGE_ACCOUNT_DETAIL("registration security"),
    /**
     * This short label pairs with REGISTRATION_PAGE_COMPLETE below, not with the registration
     * security page above it.
     */
    REGISTRATION_PAGE_MANAGE_ACCOUNT_COMPLETE("registration complete"),
    REGISTRATION_PAGE_COMPLETE("acmesp|mapp|patients|registration complete"),

    /**
     * These start with "|", so appended to text they add one segment, e.g. "x" plus "|missed"
     * gives "x|missed".
     */
    CVS_INTERACTION_MISSED("|missed"),
    CVS_INTERACTION_NOT_MISSED("|not missed"),
    /**
     * Short labels matching the last segment of the full paths declared at the top.
     */
    CVS_ABOUT_PAGE("about us"), CVS_PRIVACY_PAGE("privacy"), CVS_TERMS_CONDITIONS("terms and conditions"),
    CVS_SECURITY_QUESTION1_PAGE("security question 1"), CVS_SECURITY_QUESTION2_PAGE("security question 2"), CVS_CUSTOM_FREQUENCY_PAGE("custom frequency"), CVS_FEEDBACK_PAGE("send us feedback"),
    /**
     * The semicolon after the last constant ends the constant list; fields, constructor and
     * methods must follow it.
     */
    CVS_YES("yes"), CVS_NO("no"),CVS_SUBSECTION("acmesp|mapp");

    /**
     * Public and not final, so an assignment anywhere changes this constant's tag for the whole
     * process, since each enum constant is one shared instance.
     */
    public String tag;

    /**
     * Builds a new array on every call, so callers may alter it without affecting others; a newly
     * declared constant appears here only if it is also added to this list, whereas values()
     * follows the declarations.
     */
    public static AnalyticsPage[] allTags() {
        return new AnalyticsPage[]{CVS_HOME_PAGE, CVS_ABOUT, CVS_PRIVACY, CVS_TERMS_CONDITIONS_PAGE, CVS_SECURITY_QUESTION1, CVS_SECURITY_QUESTION2, CVS_CUSTOM_FREQUENCY, CVS_FEEDBACK,
                CVS_LOGIN_STATE, CVS_NOT_LOGIN_STATE, CVS_REGISTRATION_STATE, CVS_SPECIALTY_USER, CVS_UN_REGISTRATION_STATE, CVS_PLATFORM, CVS_PLATFORM_SUBSECTION, CVS_PLATFORM_PATIENTS,
                CVS_INTERACTION_DETAIL, CVS_INTERACTION_DETAIL_ADHERENCE, CVS_ENTRY_METHOD_UNLOCK_PW_FLOW, CVS_ENTRY_METHOD_FOGROT_PW_FLOW, CVS_INTERACTION_DETAIL_REMINDER_SUCCESS, CVS_INTERACTION_DETAIL_REMINDER_EDIT_SUCCESS,
                CVS_VIEW_ORDER, CVS_HOME_PAGE_DETAIL, CVS_VIEW_ORDER_PAGE_DETAIL, CVS_MANAGE_REMINDERS_PAGE_DETAIL, CVS_HOME_REMINDER_ALERT, CVS_HOME_REMINDER_ALERT_PAGE_DETAIL,
                CVS_MANAGE_REMINDERS_ADHERENCE_PAGE_DETAIL, CVS_VIEW_PROGRESS_PAGE_DETAIL, CVS_REMINDER_MISSED_REASON_PAGE_DETAIL, CVS_RESET_PASSWORD_ACCOUNT_LOCKED_PAGEDETAIL,
                CVS_RESET_PASSWORD_SECUITY_QUESTION_PAGEDETAIL,CVS_RESET_PASSWORD_SUCCESS_PAGEDETAIL,
                CVS_REMINDER_SETUP1, CVS_REMINDER_SETUP2, CVS_REMINDER_EDIT,CVS_STORE_LOCATOR,
                CVS_HOMEPAGE,CVS_DEV,CVS_PROD,CVS_CHAT_DISPLAYED_1,CVS_CHAT_DEEPLINK_ACTION_NAME,CVS_CHAT_DEEPLINK_ACTION_DETAIL,CVS_CHAT_DEEPLINK_ERROR_ACTION,
                CVS_CHAT_DEEPLINK_ERROR_ACTION_DETAIL,CVS_CHAT_ERROR_ACTION,CVS_CHAT_ERROR_DETAIL,CVS_CHAT_OPEN,CVS_CHAT_OPEN_INTERACTION_DETAILS,
                CVS_CHAT_BACK_BUTTON_ACTION,CVS_CHAT_BACK_BUTTON_INTERACTIONS,CVS_CHAT_CLOSE_BUTTON_ACTION,CVS_CHAT_CLOSE_BUTTON_INTERACTIONS,
                CVS_CHAT_ICON_CLICK,CVS_STORE_LOCATOR_SEARCH_RESULT,CVS_RESET_PASSWORD_FORGOT_PASSWORD_PAGE_DETAIL,CVS_RESET_PASSWORD_CONTINUE_CLICKED,
                CVS_RESET_PASSWORD_CANCEL_CLICKED,CVS_RESET_PASSWORD_CREATE_AN_ACCOUNT_CLICKED,CVS_RESET_PASSWORD_ERROR,CVS_RESET_PASSWORD_AL_UNLOCK_ACCOUNT,
                CVS_RESET_PASSWORD_AL_CLOSE,CVS_RESET_PASSWORD_UNLOCK_ACCOUNT_PAGEDETAIL,CVS_RESET_PASSWORD_UNLOCK_ACCOUNT_CONTINUE_CLICKED,
                CVS_RESET_PASSWORD_UNLOCK_ACCOUNT_CANCEL_CLICKED,CVS_RESET_PASSWORD_UNLOCK_ACCOUNT_ERROR, CVS_RESET_PASSWORD_CREATE_NEW_PASSWORD_PAGEDETAIL,
                CVS_RESET_PASSWORD_CREATE_NEW_PASSWORD_CONTINUE_CLICKED,CVS_RESET_PASSWORD_CREATE_NEW_PASSWORD_CANCEL_CLICKED,CVS_RESET_PASSWORD_CREATE_NEW_PASSWORD_ERROR,
                CVS_RESET_PASSWORD_FORGOT_PASSWORD ,CVS_RESET_PASSWORD_UNLOCK_ACCOUNT, CVS_RESET_PASSWORD_CREATE_NEW_PASSWORD ,CVS_RESET_PASSWORD_RESET_PASSWORD_SUCCESS ,
                CVS_RESET_PASSWORD_SECURITY_QUESTION,CVS_SUBSECTION_PATIENTS,CVS_SIGNIN_PAGE_DETAIL ,SIGN_IN,STORE_LOCATOR,CVS_ERROR,FORM_START_1,SIGN_IN_ERROR,PREVIOUS_PAGE_OTP,
                SIGN_IN_UNLOCK_ACCOUNT,HOME_CALL_US_TOLL_FREE,TRACK_PACKAGE,FORM_NAME_SIGN_IN,LOGIN_METHOD_STANDARD,LOGIN_METHOD_TOUCH,FORM_COMPLETE_1,SIGN_IN_FORM_NAME,LOGIN_ATTEMPTS,
                NAV_MENU_SIGNOUT,REGISTRATION_PAGE_NAME,REGISTRATION_PAGE_DETAIL,REGISTRATION_TYPE_CLASSIC,REGISTRATION_TYPE_PATIENT,REGISTRATION_TYPE_PARENT_MINOR,REGISTRATION_TYPE_QUICK_CC,
                REGISTRATION_TYPE_QUICK_RFR,REGISTRATION_TYPE_QUICK_TAP,REGISTRATION_TYPE_QUICK_OLP,REGISTRATION_START,REGISTRATION_FORM_NAME,REGISTRATION_LEXIS_NEXIS_PAGE_NAME,
                REGISTRATION_LEXIS_NEXIS_PAGE_DETAIL,REGISTRATION_FORM_COMPLETE,REGISTRATION_FORM_START,REGISTRATION_COMPLETE,REGISTRATION_CONFIRM_IDENTITY_RX_PAGE_NAME,
                REGISTRATION_CONFIRM_IDENTITY_RX_PAGE_DETAIL,REGISTRATION_CONFIRM_IDENTITY_RX_SAM,REGISTRATION_CONFIRM_IDENTITY_LEXIS_NEXIS_SAM, REGISTRATION_PAGE_MANAGE_ACCOUNT,
                REGISTRATION_PAGE_MANAGE_ACCOUNT_DETAIL,REGISTRATION_PAGE_MANAGE_ACCOUNT_COMPLETE,REGISTRATION_PAGE_COMPLETE,
                CVS_INTERACTION_MISSED, CVS_INTERACTION_NOT_MISSED,CVS_ABOUT_PAGE,CVS_PRIVACY_PAGE,CVS_TERMS_CONDITIONS,CVS_SECURITY_QUESTION1_PAGE,
                CVS_SECURITY_QUESTION2_PAGE,CVS_CUSTOM_FREQUENCY_PAGE,CVS_FEEDBACK_PAGE,CVS_YES, CVS_NO,CVS_SUBSECTION};
    }

    /**
     * Enum constructors are implicitly private; this runs once per constant when the enum class
     * initializes.
     */
    AnalyticsPage(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return this.tag;
    }

    /**
     * Returns the tag, not the constant identifier that name() gives: CVS_HOME_PAGE.getName() is
     * "acmesp|mapp|home", while name() is "CVS_HOME_PAGE".
     */
    public String getName() {
        return this.tag;
    }

    /**
     * A third accessor for the same field; none of the three alters the string, so they always
     * agree.
     */
    public String getValue() {
        return this.tag;
    }
}
