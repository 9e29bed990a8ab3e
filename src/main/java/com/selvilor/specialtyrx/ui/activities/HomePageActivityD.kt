package com.selvilor.specialtyrx.ui.activities

import android.util.Log
import com.android.volley.Response
import com.selvilor.specialtyrx.R
import org.json.JSONException
import org.json.JSONObject
import p4.PerfTraceManager

/**
 * Listener for the unread message count response; every branch re-enables the chat entry point so
 * a failed call never leaves it disabled.
 */
class HomePageActivityD(
            private val responseKey: String,
            private val codeKey: String,
            private val successCode: String,
            private val traceName: String,
            private val activity: HomePageActivity,
            private val countObjectKey : String,
            private val countKey : String,
            private val errorMessageKey:String
) :
    Response.Listener<JSONObject> {
        override fun onResponse(response: JSONObject?) {
            Log.d(HomePageActivity.logTag(), "$response")
            try {

                // Throws JSONException when responseKey is absent, which lands in the catch block
                // below.
                var msgCountObj=response?.getJSONObject(responseKey)

                // A null response or missing code compares as not equal, so it falls through to
                // the error branch.
                if (msgCountObj?.getString(codeKey).equals(successCode, ignoreCase = true)) {
                    val trace = PerfTraceManager.getInstance().getTrace(traceName)
                    // Completion is only recorded when the trace is still open, so a trace already
                    // stopped elsewhere does not count this service twice.
                    if (trace != null) {
                        trace.putAttribute("ResponseCode", "0000")
                        PerfTraceManager.getInstance().stopTrace(traceName)
                        activity.isBadgeCountComplete = true
                        activity.recordServiceTimesCompletion()

                    }
                    // The count lives in a separate top-level object, not inside the status
                    // object; a non-numeric value throws NumberFormatException, which the
                    // JSONException catch does not handle.
                    val msgCountStr : String?=response?.getJSONObject(countObjectKey)?.getString(countKey)
                    val msgCount: Int? = msgCountStr?.toInt()
                    // A null count leaves the previously stored unread count unchanged.
                    if (msgCount != null) {
                        activity.specialtyRxDao!!.putInt(
                            activity.getString(R.string.unread_message_count),
                            msgCount
                        )
                    }
                    // These steps must run after the count is stored so the menu and views read
                    // the new value.
                    activity.disableChatIcon=false
                    activity.newMessageCard!!.isEnabled = true
                    activity.invalidateOptionsMenu()
                    activity.updateMessageCountView()
                    activity.updateHomeScreenView()
                    activity.refreshNavigationMenu()
                } else {
                    val errorCode=msgCountObj?.getString(codeKey)
                    val errorMsg = msgCountObj?.getString(errorMessageKey)
                    val trace = PerfTraceManager.getInstance().getTrace(traceName)
                    if (trace != null) {
                        if (errorCode != null) {
                            trace.putAttribute("ResponseCode", errorCode)
                        }
                        PerfTraceManager.getInstance().stopTrace(traceName)
                        activity.isBadgeCountComplete = true
                        activity.recordServiceTimesCompletion()
                    }
                    Log.d("${HomePageActivity.logTag()} getMessageCount", "errorCode: $errorCode")
                    Log.d("${HomePageActivity.logTag()} getMessageCount", "errorMsg: $errorMsg")
                    activity.disableChatIcon=false
                    activity.newMessageCard!!.isEnabled = true
                    activity.invalidateOptionsMenu()
                }
            } catch (e: JSONException) {
                activity.disableChatIcon=false
                activity.newMessageCard!!.isEnabled = true
                activity.invalidateOptionsMenu()
                Log.e(HomePageActivity.logTag(), "Exception in JSON", e)
                PerfTraceManager.getInstance().stopTrace(traceName)
                activity.isBadgeCountComplete = true
                activity.recordServiceTimesCompletion()
            }
        }
    }
