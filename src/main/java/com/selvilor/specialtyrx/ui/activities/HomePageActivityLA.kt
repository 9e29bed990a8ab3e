/*
 * Collects logout states and applies them to the home page activity. On success it closes the
 * logout performance trace with the response status, zeroes the unread message count, locks the
 * home tiles, hides the account cards, clears the stored access token and navigates home. On error
 * it only hides the progress indicator and closes the trace with whatever error details exist.
 * Empty states are ignored. The trace is looked up by the activity's logoutURLForFBPerf, which the
 * refresh collector in this package sets just before it starts a logout.
 */
package com.selvilor.specialtyrx.ui.activities

import android.util.Log
import android.view.View
import com.selvilor.specialtyrx.R
import com.selvilor.specialtyrx.SpecialtyRxApp
import com.selvilor.specialtyrx.ui.activities.loginmodule.MFALogoutViewModel
import com.selvilor.specialtyrx.utils.NavigationUtils
import com.selvilor.specialtyrx.utils.TokenUtils
import kotlinx.coroutines.flow.FlowCollector
import p4.PerfTraceManager

  class HomePageActivityLA(val activity: HomePageActivity) : FlowCollector<MFALogoutViewModel.LogoutState> {

        override suspend fun emit(value: MFALogoutViewModel.LogoutState) {
            if (value is MFALogoutViewModel.LogoutState.Success) {
                Log.d("LogoutSuccess", " Success, navigating to home screen")
                activity.showProgress(false)
                Log.e("Signout@@@@@", "Signout")
                // When no trace is registered under the logout URL, the status attributes and the
                // stop call are skipped, but the rest of the signout still runs.
                val trace = PerfTraceManager.getInstance().getTrace(activity.logoutURLForFBPerf )
                if (trace != null) {
                    trace.putAttribute("messageStatus", value.data.statusDescription)
                    trace.putAttribute("ResponseCode", value.data.statusCode)
                    PerfTraceManager.getInstance().stopTrace(activity.logoutURLForFBPerf)
                }
                // Zeroes the unread message count stored under the resource-named key, so no stale
                // count outlives the signout.
                activity.specialtyRxDao!!.putInt(
                    activity.getString(R.string.unread_message_count), 0
                )
                // With isFromWebSignout set, the logged-in flag and the app's cached login
                // response are also cleared; the stored access token is emptied further down in
                // either case.
                if (activity.isFromWebSignout) {
                    activity.isUserLoggedIn = false
                    activity.specialtyRxDao!!.accessToken=""
                    SpecialtyRxApp.getCVSApplicationContext().cachedLoginResponse = null
                }
                // Shows the sign-in layout and swaps the three tiles to their locked images,
                // returning the page to its signed-out look.
                activity.findViewById<View>(R.id.sign_in_layout).visibility = View.VISIBLE
                activity.refillPrescriptions!!.setImageResource(R.drawable.refill_prescription_teardrop_locked)
                activity.viewOrders!!.setImageResource(R.drawable.view_orders_teardrop_locked)
                activity.viewPrescriptions!!.setImageResource(R.drawable.view_prescriptions_teardrop_locked)
                activity.readyRefillsCard!!.visibility = View.GONE
                // The visibility flags are reset alongside the views so later code that reads them
                // treats these cards as hidden, and the account balance flag is persisted as
                // false.
                activity.refillCardVisible = false
                activity.newMessagingCardVisible = false
                activity.makePaymentCardVisible = false
                activity.accountBalanceCardVisible = false
                activity.specialtyRxDao!!.putBoolean("Account Balance", false)
                activity.showOrHideFEPNumbers()
                activity.specialtyRxDao!!.accessToken=""
                // Navigation comes last, after all stored state has been cleared.
                NavigationUtils.navigateToHome(activity)
            } else if (value is MFALogoutViewModel.LogoutState.Error) {
                // On error no stored state or view besides the progress indicator changes.
                activity.showProgress(false)
                val trace =
                    PerfTraceManager.getInstance().getTrace(activity.logoutURLForFBPerf)
                if (trace != null) {
                    // ResponseCode is recorded only when an error code exists, and messageStatus
                    // only when TokenUtils.lookupError also recognises that code; the trace is
                    // stopped either way.
                    if (value.errorCode !=null) {
                        if (TokenUtils.lookupError(
                                value.errorCode
                            ) != null
                        ) trace.putAttribute("messageStatus", value.errorType)
                        trace.putAttribute("ResponseCode", value.errorCode)
                    }
                    PerfTraceManager.getInstance().stopTrace(activity.logoutURLForFBPerf)
                }
            } else if (value is MFALogoutViewModel.LogoutState.Empty) {
            }
        }
    }
