/*
 * Reads a status code from one object of a JSON response and, when it matches the success code
 * case-insensitively, reads an ID from a second object and asks the activity for the secure chat
 * message count with it. Every key comes from the caller, so one class can serve responses of
 * different shapes. Success, error code and malformed JSON all end the performance trace and mark
 * trusted authentication complete, the first two only when the trace is found. The error and
 * malformed paths also re-enable the chat icon and message card and refresh the options menu.
 */
package com.selvilor.specialtyrx.ui.activities

import android.util.Log
import com.android.volley.Response
import org.json.JSONException
import org.json.JSONObject
import p4.PerfTraceManager

 class HomePageActivityQ(val responseKey: String,
                         private val codeKey: String,
                         private val successCode: String,
                         private val nestedObjectKey: String,
                         private val nestedValueKey: String,
                         private val traceName: String,
                         private val activity: HomePageActivity,
                         private val errorMessageKey:String
                         ) :
    Response.Listener<JSONObject> {

        override fun onResponse(response: JSONObject?) {
            Log.d(HomePageActivity.logTag(), "$response")
            try {
                // getJSONObject throws JSONException for a missing key, sending the response to
                // the catch block; a null response instead yields null here.
                val trustedAuthenticate= response?.getJSONObject(responseKey)
                // For a null response the code is null, which String?.equals treats as unequal to
                // successCode, so the else branch runs with a null code and message.
                if (trustedAuthenticate?.getString(codeKey)
                        .equals(successCode, ignoreCase = true)
                ) {
                    // The ID is read from the top level of the response under nestedObjectKey; a
                    // missing key there also throws into the catch block.
                    val trustedAuthenticateID: String? =
                        response?.getJSONObject( nestedObjectKey)
                            ?.getString(nestedValueKey)
                    val trace = PerfTraceManager.getInstance().getTrace(traceName)
                    if (trace != null) {
                        trace.putAttribute("ResponseCode", "0000")
                        PerfTraceManager.getInstance().stopTrace(traceName)
                        activity.isTrustedAuthenticateComplete = true
                        activity.recordServiceTimesCompletion()
                    }
                    // On success the chat icon and message card are left as they are.
                    if (trustedAuthenticateID != null) activity.getSecureChatMessageCount(trustedAuthenticateID)
                } else {
                    // Both reads use getString, so a code present without an errorMessageKey entry
                    // throws, and the catch block handles the response instead.
                    val errorCode = trustedAuthenticate?.getString(codeKey)
                    val errorMsg = trustedAuthenticate?.getString(errorMessageKey)
                    val trace = PerfTraceManager.getInstance().getTrace(traceName)
                    if (trace != null) {
                        if (errorCode != null) {
                            trace.putAttribute("ResponseCode", errorCode)
                        }
                        PerfTraceManager.getInstance().stopTrace(traceName)
                        activity.isTrustedAuthenticateComplete = true
                        activity.recordServiceTimesCompletion()
                    }
                    Log.d("${HomePageActivity.logTag()} getMessageCount", "errorCode: $errorCode")
                    Log.d("${HomePageActivity.logTag()} getMessageCount", "errorMsg: $errorMsg")
                    // Clearing disableChatIcon and then invalidating the options menu makes the
                    // activity rebuild its menu with the new flag.
                    activity.disableChatIcon=false
                    activity.newMessageCard!!.isEnabled = true
                    activity.invalidateOptionsMenu()
                }
            } catch (ex: JSONException) {
                // Malformed or incomplete JSON gets the same UI reset as an error code, but here
                // the trace is stopped and completion recorded without checking that the trace
                // exists.
                activity.disableChatIcon=false
                activity.newMessageCard!!.isEnabled = true
                activity.invalidateOptionsMenu()
                Log.e(HomePageActivity.logTag(), "Exception in JSON", ex)
                PerfTraceManager.getInstance().stopTrace(traceName)
                activity.isTrustedAuthenticateComplete = true
                activity.recordServiceTimesCompletion()
            }
        }


    }
