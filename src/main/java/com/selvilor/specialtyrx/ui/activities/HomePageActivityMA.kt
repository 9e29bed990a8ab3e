/*
 * Collects token refresh states for the home page activity. A successful refresh closes the
 * refresh performance trace, installs the new token in the session and persistent storage,
 * broadcasts the result to BackgroundBroadcastReceiver and schedules the next refresh. A failed
 * refresh closes the trace and then starts a logout through the activity's logout view model,
 * choosing the logout URL first. Empty states are ignored.
 */
package com.selvilor.specialtyrx.ui.activities

import android.content.Intent
import android.util.Log
import com.selvilor.specialtyrx.R
import com.selvilor.specialtyrx.SpecialtyRxApp
import com.selvilor.specialtyrx.receivers.BackgroundBroadcastReceiver
import com.selvilor.specialtyrx.utils.TokenUtils
import kotlinx.coroutines.flow.FlowCollector
import p4.PerfTraceManager
import y4.SessionManager

class HomePageActivityMA(private  val activity: HomePageActivity) : FlowCollector<RefreshViewModel.RefreshState> {

        override suspend fun emit(value: RefreshViewModel.RefreshState) {
            if (value is RefreshViewModel.RefreshState.Success) {
                Log.d("LogoutSuccess", " Success, navigating to home screen")
                val trace =
                    PerfTraceManager.getInstance().getTrace(activity.refreshURLForFBPerf)
                // When no trace is registered under the refresh URL, the attributes and stop call
                // are skipped while the token handling below still runs.
                if (trace != null) {
                    trace.putAttribute("messageStatus", value.data.statusDescription)
                    trace.putAttribute("ResponseCode", value.data.statusCode)
                    PerfTraceManager.getInstance().stopTrace(activity.refreshURLForFBPerf)
                }
                activity.showProgress(false)
                val refreshToken = value.data.token
                // The one token string becomes both the session's access token and its specialty
                // token and is persisted through TokenUtils, keeping all three in step; tokenID is
                // stored separately.
                SessionManager.getInstance().accessToken =value.data.token
                SessionManager.getInstance().tokenId =value.data.tokenID

                SessionManager.getInstance().specialtyToken =  refreshToken

                TokenUtils.storeToken(refreshToken)
                val broadcastRefreshIntent = Intent(
                    activity.context, BackgroundBroadcastReceiver::class.java
                )
                // The receiver is addressed both by class and by this action string; status code,
                // description and tokenID travel as extras, the tokenID under key_token_type.
                broadcastRefreshIntent.action = "com.selvilor.specialtyrx.broadcast.action.refresh"

                // Pass the refresh result to the BackgroundBroadcastReceiver class
                broadcastRefreshIntent.putExtra("key_status_code",  value.data.statusCode)
                broadcastRefreshIntent.putExtra("key_status_desc",  value.data.statusDescription)
                broadcastRefreshIntent.putExtra("key_token_type",  value.data.tokenID)

                activity.context!!.sendBroadcast(broadcastRefreshIntent)
                // A further refresh is scheduled only after a success; the error path schedules
                // none and logs out instead.
                SpecialtyRxApp.getCVSApplicationContext().scheduleTokenRefreshService(1)
            } else if (value is RefreshViewModel.RefreshState.Error) {
                Log.e("RefsehError@@@@@@@@", "refreshError")
                activity.showProgress(false)
                val trace =
                    PerfTraceManager.getInstance().getTrace(activity.refreshURLForFBPerf)
                // Here ResponseCode is written only when TokenUtils.lookupError recognises the
                // code, while messageStatus is always written before the trace is stopped.
                if (trace != null) {
                    if (TokenUtils.lookupError(
                            value.errorCode
                        ) != null
                    ) trace.putAttribute("ResponseCode", value.errorCode)
                    trace.putAttribute("messageStatus", value.errorType)
                    PerfTraceManager.getInstance().stopTrace(activity.refreshURLForFBPerf)
                }
                // The logout uses the current key access token in access_token=value form, which
                // this branch has not modified.
                val tokenValue =
                    "access_token=" + SessionManager.getInstance().keyAccessToken
            // mfaNewErrors selects the v3 logout path instead of v1 on the same MFA base URL; the
            // result is kept on the activity because the logout collector finds its trace through
            // that same field.
            if (activity.mfaNewErrors){
                activity.logoutURLForFBPerf = (SpecialtyRxApp.getCVSApplicationContext().getString(R.string.host_api_mfa_base_url)
                    .toString() + activity.getString(R.string.logout_api_service_v3_url))
            }else {
                activity.logoutURLForFBPerf = (SpecialtyRxApp.getCVSApplicationContext().getString(R.string.host_api_mfa_base_url)
                    .toString() + activity.getString(R.string.logout_api_service_v1_url))
            }
                // The logout starts only after the URL field is set, so the trace key and the
                // logout call always agree.
                activity.mfaLogoutViewModel!!.logout(tokenValue,activity.logoutURLForFBPerf!!)

            } else if (value is RefreshViewModel.RefreshState.Empty) {

            }
        }
    }
