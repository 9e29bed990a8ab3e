/*
 * Holds the fixed, pipe-delimited strings sent as Adobe Analytics values for the multi-factor
 * authentication screens: the enter-code, confirm-it's-you and trust-device pages, the modals that
 * appear over them, and the buttons on both. A screen usually has a details string that starts
 * with "sec eng|", three page strings that add their own leading segment and "mapp", and action
 * strings that add the pressed control as a final segment. The enum only stores strings and does
 * no formatting or lookup, so the caller chooses which constant goes with which key.
 */
package com.obvitro.android.sdk.mfacomponent.utils

/**
 * attributeValue is sent exactly as written, so changing a word, its case or a pipe gives a value
 * that no longer matches what was reported before.
 */
enum class AttributeValue(val attributeValue:String) {
 /**
  * The next three constants reuse this screen title behind a different leading segment and "mapp",
  * so the caller picks the page string for its own app.
  */
 MFA_OTP_PAGE_DETAILS("sec eng|enter the code we sent"),
 MFA_OTP_PAGE_SPECIALITY("cvssp|mapp|sec eng|enter the code we sent"),
 MFA_OTP_PAGE_CAREMARK("pbm|mapp|sec eng|enter the code we sent"),
 MFA_OTP_PAGE("cvs|mapp|sec eng|enter the code we sent"),
 /**
  * This single page type has no brand or screen segment, so it can go with any of the page
  * strings.
  */
 MFA_OTP_PAGE_TYPE("mfa"),
 /**
  * This holds the same string as MFA_OTP_CONFIRM_INTERACTION_DETAILS, and the two stay equal only
  * while neither is edited.
  */
 MFA_OTP_CONFIRM_ACTION("sec eng|enter the code we sent|confirm the code button"),
 MFA_OTP_CONFIRM_INTERACTION_DETAILS("sec eng|enter the code we sent|confirm the code button"),
 /**
  * The interaction count is written as a string because the contextData maps hold only String
  * values.
  */
 MFA_OTP_INTERACTIONS("1"),
 /**
  * Both the resend action and its interaction detail add "request new code" to the enter-code
  * details string.
  */
 MFA_OTP_RESEND_ACTION("sec eng|enter the code we sent|request new code"),
 MFA_OTP_RESEND_INTERACTION_DETAILS("sec eng|enter the code we sent|request new code"),
 /**
  * Adds "error" in place of a control name to the enter-code details string.
  */
 MFA_OTP_ERROR_ACTION("sec eng|enter the code we sent|error"),
 /**
  * Unlike every other constant, the two entry values are single words with no pipe segments.
  */
 MFA_ENTRY_VALUE("password_reset"),
 MFA_ENTRY_VALUE_LOGIN("login"),
 MFA_CONFIRM_PAGE_DETAILS("sec eng|just need to confirm its you"),
 MFA_CONFIRM_PAGE_CAREMARK("pbm|mapp|sec eng|just need to confirm its you"),
 MFA_CONFIRM_PAGE_SPECIALITY("cvssp|mapp|sec eng|just need to confirm its you"),
 MFA_CONFIRM_PAGE_CVS("cvs|mapp|sec eng|just need to confirm its you"),
 /**
  * The confirm screen's send action and error action follow the enter-code pattern: details
  * string, then the control or "error".
  */
 MFA_CONFIRM_SEND_CODE_ACTION("sec eng|just need to confirm its you|send the code button"),
 MFA_CONFIRM_SEND_CODE_ERROR_ACTION("sec eng|just need to confirm its you|error"),
 MFA_TRUST_PAGE_DETAILS("sec eng|should we trust the device"),
 MFA_TRUST_PAGE_CAREMARK("pbm|mapp|sec eng|should we trust the device"),
 MFA_TRUST_PAGE_SPECIALITY("cvssp|mapp|sec eng|should we trust the device"),
 MFA_TRUST_PAGE_CVS("cvs|mapp|sec eng|should we trust the device"),
 /**
  * The trust-device actions add two segments after the screen title, "Confirm" and the choice
  * made, and keep a capital C, so any exact string match must respect case.
  */
 MFA_CONFIRM_BUTTON_TRUST_ACTION("sec eng|should we trust the device|Confirm|trust device"),
 MFA_CONFIRM_BUTTON_DONT_TRUST_ACTION("sec eng|should we trust the device|Confirm|do not trust device"),
 /**
  * The modal details strings add the modal title as a third segment after the details string of
  * the screen it covers, so there is one constant for each screen.
  */
 MFA_SESSION_EXPIRED_MODAL_OTP_PAGE_DETAILS("sec eng|enter the code we sent|your session has expired modal"),
 MFA_SESSION_EXPIRED_MODAL_CONSENT_PAGE_DETAILS("sec eng|should we trust the device|your session has expired modal"),
 MFA_SESSION_EXPIRED_MODAL_CONFIRM_PAGE_DETAILS("sec eng|just need to confirm you|your session has expired modal"),
 /**
  * The encryption-test values have no "sec eng" segment and form a pair, one for a trackState call
  * and one for a trackAction call.
  */
 MFA_ENCRYPTION_TRACK_STATE("cvs|mapp|cc encryption test trackstate"),
 MFA_ENCRYPTION_TRACK_ACTION("cvs|mapp|cc encryption test trackaction"),
 /**
  * These differ from the expired-session details only in the last segment, which names the
  * will-soon-expire modal.
  */
 MFA_SESSION_WILL_SOON_EXPIRE_MODAL_OTP_PAGE_DETAILS("sec eng|enter the code we sent|your session will soon expire modal"),
 MFA_SESSION_WILL_SOON_EXPIRE_MODAL_CONSENT_PAGE_DETAILS("sec eng|should we trust the device|your session will soon expire modal"),
 MFA_SESSION_WILL_SOON_EXPIRE_MODAL_CONFIRM_PAGE_DETAILS("sec eng|just need to confirm you|your session will soon expire modal"),

 /**
  * The prefixed page strings for the modals put the screen title and then the modal title after
  * the same leading segments that the page strings use.
  */
 MFA_SESSION_EXPIRED_OTP_MODAL_PAGE_CAREMARK("pbm|mapp|sec eng|enter the code we sent|your session has expired modal"),
 MFA_SESSION_EXPIRED_CONFIRM_MODAL_PAGE_CAREMARK("pbm|mapp|sec eng|just need to confirm you|your session has expired modal"),
 MFA_SESSION_EXPIRED_CONSENT_MODAL_PAGE_CAREMARK("pbm|mapp|sec eng|should we trust the device|your session has expired modal"),

 MFA_SESSION_EXPIRED_OTP_MODAL_PAGE_SPECIALITY("cvssp|mapp|sec eng|enter the code we sent|your session has expired modal"),
 MFA_SESSION_EXPIRED_CONFIRM_MODAL_PAGE_SPECIALITY("cvssp|mapp|sec eng|just need to confirm you|your session has expired modal"),
 MFA_SESSION_EXPIRED_CONSENT_MODAL_PAGE_SPECIALITY("cvssp|mapp|sec eng|should we trust the device|your session has expired modal"),

 MFA_SESSION_EXPIRED_OTP_MODAL_PAGE_CVS("cvs|mapp|sec eng|enter the code we sent|your session has expired modal"),
 MFA_SESSION_EXPIRED_CONFIRM_MODAL_PAGE_CVS("cvs|mapp|sec eng|just need to confirm you|your session has expired modal"),
 MFA_SESSION_EXPIRED_CONSENT_MODAL_PAGE_CVS("cvs|mapp|sec eng|should we trust the device|your session has expired modal"),



 MFA_SESSION_WILL_SOON_EXPIRE_OTP_MODAL_PAGE_CAREMARK("pbm|mapp|sec eng|enter the code we sent|your session has expired modal"),
 MFA_SESSION_WILL_SOON_EXPIRE_CONFIRM_MODAL_PAGE_CAREMARK("pbm|mapp|sec eng|just need to confirm you|your session has expired modal"),
 MFA_SESSION_WILL_SOON_EXPIRE_CONSENT_MODAL_PAGE_CAREMARK("pbm|mapp|sec eng|should we trust the device|your session has expired modal"),

 MFA_SESSION_WILL_SOON_EXPIRE_OTP_MODAL_PAGE_SPECIALITY("cvssp|mapp|sec eng|enter the code we sent|your session has expired modal"),
 MFA_SESSION_WILL_SOON_EXPIRE_CONFIRM_MODAL_PAGE_SPECIALITY("cvssp|mapp|sec eng|just need to confirm you|your session has expired modal"),
 MFA_SESSION_WILL_SOON_EXPIRE_CONSENT_MODAL_PAGE_SPECIALITY("cvssp|mapp|sec eng|should we trust the device|your session has expired modal"),

 MFA_SESSION_WILL_SOON_EXPIRE_OTP_MODAL_PAGE_CVS("cvs|mapp|sec eng|enter the code we sent|your session has expired modal"),
 MFA_SESSION_WILL_SOON_EXPIRE_CONFIRM_MODAL_PAGE_CVS("cvs|mapp|sec eng|just need to confirm you|your session has expired modal"),
 MFA_SESSION_WILL_SOON_EXPIRE_CONSENT_MODAL_PAGE_CVS("cvs|mapp|sec eng|should we trust the device|your session has expired modal"),
 /**
  * The session-modal actions call the modal "still there modal" instead of using its details
  * title; the expired modal ends in "start over button", and the will-expire-soon actions below
  * end in "continue button".
  */
 MFA_SESSION_EXPIRED_MODAL_OTP_ACTION("sec eng|enter the code we sent|still there modal|start over button"),
 MFA_SESSION_EXPIRED_MODAL_CONSENT_ACTION("sec eng|should we trust the device|still there modal|start over button"),
 MFA_SESSION_EXPIRED_MODAL_CONFIRM_ACTION("sec eng|just need to confirm its you|still there modal|start over button"),
 MFA_SESSION_WILL_EXPIRE_SOON_MODAL_OTP_ACTION("sec eng|enter the code we sent|still there modal|continue button"),
 MFA_SESSION_WILL_EXPIRE_SOON_MODAL_CONSENT_ACTION("sec eng|should we trust the device|still there modal|continue button"),
 MFA_SESSION_WILL_EXPIRE_SOON_MODAL_CONFIRM_ACTION("sec eng|just need to confirm its you|still there modal|continue button"),
 /**
  * The no-code-requests modal is named directly after "sec eng" with no screen segment before it,
  * so one set of strings serves it.
  */
 MFA_NO_CODE_REQUEST_MODAL_PAGE_DETAIL("sec eng|you have no code requests left"),
 MFA_NO_CODE_REQUEST_MODAL_PAGE_CAREMARK("pbm|mapp|sec eng|you have no code requests left"),
 MFA_NO_CODE_REQUEST_MODAL_PAGE_SPECIALITY("cvssp|mapp|sec eng|you have no code requests left"),
 MFA_NO_CODE_REQUEST_MODAL_PAGE_CVS("cvs|mapp|sec eng|you have no code requests left"),
 /**
  * The OK action adds "ok button" to the modal's details string.
  */
 MFA_NO_CODE_REQUEST_MODAL_OK_ACTION("sec eng|you have no code requests left|ok button"),

 /**
  * The problems-connecting details strings add the modal title after the details string of the
  * screen it covers.
  */
 MFA_PROBLEMS_CONNECTING_MODAL_ENTER_CODE_PAGE_DETAILS("sec eng|enter the code we sent|problems connecting modal"),
 MFA_PROBLEMS_CONNECTING_MODAL_TRUST_DEVICE_PAGE_DETAILS("sec eng|should we trust the device|problems connecting modal"),
 MFA_PROBLEMS_CONNECTING_MODAL_CONFIRM_METHOD_PAGE_DETAILS("sec eng|just need to confirm its you|problems connecting modal"),

 MFA_PROBLEMS_CONNECTING_MODAL_ENTER_CODE_PAGE_CAREMARK("pbm|mapp|enter the code we sent|problems connecting modal"),
 MFA_PROBLEMS_CONNECTING_MODAL_TRUST_DEVICE_PAGE_CAREMARK("pbm|mapp|should we trust the device|problems connecting modal"),
 MFA_PROBLEMS_CONNECTING_MODAL_CONFIRM_METHOD_PAGE_CAREMARK("pbm|mapp|just need to confirm its you|problems connecting modal"),

 MFA_PROBLEMS_CONNECTING_MODAL_ENTER_CODE_PAGE_SPECIALITY("cvssp|mapp|enter the code we sent|problems connecting modal"),
 MFA_PROBLEMS_CONNECTING_MODAL_TRUST_DEVICE_PAGE_SPECIALITY("cvssp|mapp|should we trust the device|problems connecting modal"),
 MFA_PROBLEMS_CONNECTING_MODAL_CONFIRM_METHOD_PAGE_SPECIALITY("cvssp|mapp|just need to confirm its you|problems connecting modal"),

 /**
  * The try-again actions add "try connecting again" as a fourth segment after the modal title.
  */
 MFA_PROBLEMS_CONNECTING_MODAL_TRY_AGAIN_ENTER_CODE_PAGE_ACTION("sec eng|enter the code we sent|problems connecting modal|try connecting again"),
 MFA_PROBLEMS_CONNECTING_MODAL_TRY_AGAIN_TRUST_DEVICE_PAGE_ACTION("sec eng|should we trust the device|problems connecting modal|try connecting again"),
 MFA_PROBLEMS_CONNECTING_MODAL_TRY_AGAIN_CONFIRM_METHOD_PAGE_ACTION("sec eng|just need to confirm its you|problems connecting modal|try connecting again"),

 /**
  * The can't-connect modal follows the same shape as the problems-connecting modal, with its own
  * title in the third segment.
  */
 MFA_CANT_CONNECT_YOU_ENTER_CODE_PAGE_DETAILS("sec eng|enter the code we sent|we cant connect you modal"),
 MFA_CANT_CONNECT_YOU_TRUST_DEVICE_PAGE_DETAILS("sec eng|should we trust the device|we cant connect you modal"),
 MFA_CANT_CONNECT_YOU_CONFIRM_METHOD_PAGE_DETAILS("sec eng|just need to confirm its you|we cant connect you modal"),

 MFA_CANT_CONNECT_YOU_ENTER_CODE_PAGE_CAREMARK("pbm|mapp|enter the code we sent|we cant connect you modal"),
 MFA_CANT_CONNECT_YOU_TRUST_DEVICE_PAGE_CAREMARK("pbm|mapp|should we trust the device|we cant connect you modal"),
 MFA_CANT_CONNECT_YOU_CONFIRM_METHOD_PAGE_CAREMARK("pbm|mapp|just need to confirm its you|we cant connect you modal"),

 MFA_CANT_CONNECT_YOU_ENTER_CODE_PAGE_SPECIALITY("cvssp|mapp|enter the code we sent|we cant connect you modal"),
 MFA_CANT_CONNECT_YOU_TRUST_DEVICE_PAGE_SPECIALITY("cvssp|mapp|should we trust the device|we cant connect you modal"),
 MFA_CANT_CONNECT_YOU_CONFIRM_METHOD_PAGE_SPECIALITY("cvssp|mapp|just need to confirm its you|we cant connect you modal"),

 /**
  * The OK actions for the can't-connect modal end in "ok button", with one action for each screen.
  */
 MFA_CANT_CONNECT_YOU_ENTER_CODE_OK_ACTION("sec eng|enter the code we sent|we cant connect you modal|ok button"),
 MFA_CANT_CONNECT_YOU_TRUST_DEVICE_OK_ACTION("sec eng|should we trust the device|we cant connect you modal|ok button"),
 MFA_CANT_CONNECT_YOU_CONFIRM_METHOD_OK_ACTION("sec eng|just need to confirm its you|we cant connect you modal|ok button"),

 /**
  * The authentication-success action has only two segments and names no screen or control.
  */
 MFA_OTP_AUTHENTICATION_ACTION("sec eng|authentication success")

 }
