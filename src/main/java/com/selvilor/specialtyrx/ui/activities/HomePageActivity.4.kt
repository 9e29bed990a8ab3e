/*
 * Builds analytics payloads for the home page, the privacy page and the toll-free call tap, and
 * starts collecting refresh state from a view model. Each tracking method fills a new map with
 * login and registration values, then with page or interaction values, and passes it to
 * AdobeTracker.trackState or trackAction. The login and registration values come from
 * isUserLoggedIn and, when that is false, from the session check on specialtyRxDao. specialtyRxDao
 * must be assigned before any tracking method runs, since each one dereferences it with !!.
 */
package com.selvilor.specialtyrx.ui.activities

import android.view.View
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import p4.AdobeAction
import p4.AdobeKey
import p4.AdobePage
import p4.AdobeTracker
import p4.AdobeValue
import y4.SpecialtyRxDao

class HomePageActivity: Hilt_HomePageActivity(), View.OnClickListener {

    private var isUserLoggedIn: Boolean = false
    /**
     * Dereferenced with !! by all three tracking methods, so a null here throws
     * NullPointerException when the user is not logged in, and also on the home logged-in path.
     */
    var specialtyRxDao: SpecialtyRxDao? = null

    private var mfaRefreshViewModel: RefreshViewModel? = null






    private fun sendAdobeEventTrackStateForPrivacy() {
        val map = HashMap<String, Any>()
        // Three-way state, repeated in each tracking method: logged in gives logged-in plus
        // registered; not logged in but with a session gives not-logged-in plus registered; no
        // session gives not-logged-in plus unregistered.
        if (isUserLoggedIn) {
            map[AdobeKey.CVS_LOGIN_STATE.adobeName] = AdobeValue.CVS_LOGIN_STATE.adobeName
            map[AdobeKey.CVS_REGISTRATION_STATE.adobeName] = AdobeValue.CVS_REGISTRATION_STATE.adobeName

        } else {
            if(specialtyRxDao!!.isSessionPresent()) {
                map[AdobeKey.CVS_LOGIN_STATE.adobeName] = AdobeValue.CVS_NOT_LOGIN_STATE.adobeName
                map[AdobeKey.CVS_REGISTRATION_STATE.adobeName] = AdobeValue.CVS_REGISTRATION_STATE.adobeName

            }else{
                map[AdobeKey.CVS_LOGIN_STATE.adobeName] = AdobeValue.CVS_NOT_LOGIN_STATE.adobeName
                map[AdobeKey.CVS_REGISTRATION_STATE.adobeName] = AdobeValue.CVS_UN_REGISTRATION_STATE.adobeName

            }
        }

        // All four subsection keys get the same patients value. The home method uses a different
        // subsection value.
        map[AdobeKey.CVS_PLATFORM.adobeName] = AdobeValue.CVS_PLATFORM.adobeName
        map[AdobeKey.CVS_SUBSECTION1.adobeName] = AdobeValue.CVS_PLATFORM_PATIENTS.adobeName
        map[AdobeKey.CVS_SUBSECTION2.adobeName] = AdobeValue.CVS_PLATFORM_PATIENTS.adobeName
        map[AdobeKey.CVS_SUBSECTION3.adobeName] = AdobeValue.CVS_PLATFORM_PATIENTS.adobeName
        map[AdobeKey.CVS_SUBSECTION4.adobeName] = AdobeValue.CVS_PLATFORM_PATIENTS.adobeName
        map[AdobeKey.CVS_PAGE.adobeName] = AdobeValue.CVS_PRIVACY.adobeName
        map[AdobeKey.CVS_PAGE_DETAIL.adobeName] = AdobeValue.CVS_PRIVACY_PAGE.adobeName
        // The privacy value is both the state name passed to the tracker and the page key in the
        // map.
        AdobeTracker.trackState(AdobeValue.CVS_PRIVACY.adobeName, map)


    }



    private fun registerObserversRefresh() {

        // The coroutine keeps collecting until lifecycleScope is cancelled. Each call starts
        // another collector, and a null view model throws at the !!.
        lifecycleScope.launch {
            getMfaRefreshViewModel()!!.refreshState().collect(RefreshStateCollector(this@HomePageActivity))
        }

    }






    private fun sendAdobeEventTrackActionForCallUsTollFree() {
        val map = HashMap<String, Any>()

        if (isUserLoggedIn) {
            map[AdobeKey.CVS_LOGIN_STATE.adobeName] = AdobeValue.CVS_LOGIN_STATE.adobeName
            map[AdobeKey.CVS_REGISTRATION_STATE.adobeName] = AdobeValue.CVS_REGISTRATION_STATE.adobeName

        }
        else {
            if(specialtyRxDao!!.isSessionPresent()) {
                map[AdobeKey.CVS_LOGIN_STATE.adobeName] = AdobeValue.CVS_NOT_LOGIN_STATE.adobeName
                map[AdobeKey.CVS_REGISTRATION_STATE.adobeName] = AdobeValue.CVS_REGISTRATION_STATE.adobeName

            }else{
                map[AdobeKey.CVS_LOGIN_STATE.adobeName] = AdobeValue.CVS_NOT_LOGIN_STATE.adobeName
                map[AdobeKey.CVS_REGISTRATION_STATE.adobeName] = AdobeValue.CVS_UN_REGISTRATION_STATE.adobeName

            }
        }
        map[AdobeKey.CVS_PLATFORM.adobeName] = AdobeValue.CVS_PLATFORM.adobeName
        map[AdobeKey.CVS_INTERACTION_DETAIL.adobeName] = AdobeValue.HOME_CALL_US_TOLL_FREE.adobeName
        // The interactions key and the store-call key both carry the same FORM_START_1 value.
        map[AdobeKey.CVS_INTERACTIONS.adobeName] = AdobeValue.FORM_START_1.adobeName
        map[AdobeKey.CVS_STORE_CALL.adobeName] = AdobeValue.FORM_START_1.adobeName

        AdobeTracker.trackAction(
            AdobeAction.ACTION_HOME_CALL_US_TOLL_FREE.adobeName,
            map
        )

    }

    private fun sendAdobeEventTrackStateForHome() {
        val map = HashMap<String, Any>()
        map[AdobeKey.CVS_PAGE.adobeName] = AdobeValue.CVS_HOME_PAGE.adobeName
        // Only the logged-in branch can add the login method, the login success marker, the user
        // type and the patient id.
        if (isUserLoggedIn) {
            map[AdobeKey.CVS_LOGIN_STATE.adobeName] = AdobeValue.CVS_LOGIN_STATE.adobeName
            // The login method and the success marker are added only while a login success is
            // pending. isStandardLoginMethod picks standard, otherwise touch.
            if (specialtyRxDao!!.isLoginSuccessPending()) {
                if(specialtyRxDao!!.isStandardLoginMethod()) {
                    map[AdobeKey.CVS_LOGIN_METHOD.adobeName] =
                        AdobeValue.LOGIN_METHOD_STANDARD.adobeName
                }else{
                    map[AdobeKey.CVS_LOGIN_METHOD.adobeName] =
                        AdobeValue.LOGIN_METHOD_TOUCH.adobeName

                }
                map[AdobeKey.CVS_LOGIN_SUCCESS.adobeName] = AdobeValue.FORM_START_1.adobeName
                // Writes false under key_login_success after the success fields are added to the
                // map and before the event is sent.
                specialtyRxDao!!.putBoolean("key_login_success", false)
            }
            map[AdobeKey.CVS_REGISTRATION_STATE.adobeName] = AdobeValue.CVS_REGISTRATION_STATE.adobeName
            // The patient identifier goes into the map only when the enable_sensitive_data feature
            // is on. The DAO's value is stored unchanged.
            if (specialtyRxDao!!.isFeatureEnabled("enable_sensitive_data")) {
                map[AdobeKey.CVS_PATIENT_ID.adobeName] =
                    specialtyRxDao!!.getKeyPatientIdentifierEncValue()
            }
            map[AdobeKey.CVS_USER_TYPE.adobeName] = AdobeValue.CVS_SPECIALTY_USER.adobeName
        } else {
            if(specialtyRxDao!!.isSessionPresent()) {
                map[AdobeKey.CVS_LOGIN_STATE.adobeName] = AdobeValue.CVS_NOT_LOGIN_STATE.adobeName
                map[AdobeKey.CVS_REGISTRATION_STATE.adobeName] = AdobeValue.CVS_REGISTRATION_STATE.adobeName

            }else{
                map[AdobeKey.CVS_LOGIN_STATE.adobeName] = AdobeValue.CVS_NOT_LOGIN_STATE.adobeName
                map[AdobeKey.CVS_REGISTRATION_STATE.adobeName] = AdobeValue.CVS_UN_REGISTRATION_STATE.adobeName

            }
        }
        map[AdobeKey.CVS_PLATFORM.adobeName] = AdobeValue.CVS_PLATFORM.adobeName
        map[AdobeKey.CVS_SUBSECTION1.adobeName] = AdobeValue.CVS_PLATFORM_SUBSECTION.adobeName
        map[AdobeKey.CVS_SUBSECTION2.adobeName] = AdobeValue.CVS_PLATFORM_SUBSECTION.adobeName
        map[AdobeKey.CVS_SUBSECTION3.adobeName] = AdobeValue.CVS_PLATFORM_SUBSECTION.adobeName
        map[AdobeKey.CVS_SUBSECTION4.adobeName] = AdobeValue.CVS_PLATFORM_SUBSECTION.adobeName

        map[AdobeKey.CVS_PAGE_DETAIL.adobeName] = AdobeValue.CVS_HOME_PAGE_DETAIL.adobeName
        // The state name comes from AdobePage.HOME_PAGE, while the page key in the map uses
        // AdobeValue.CVS_HOME_PAGE.
        AdobeTracker.trackState(AdobePage.HOME_PAGE.adobeName, map)
    }

}
