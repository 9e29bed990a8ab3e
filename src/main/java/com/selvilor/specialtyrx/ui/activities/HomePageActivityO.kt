/*
 * Handles rx history responses: it ends the named performance trace with a fixed success code,
 * marks the history load complete for the activity's service timing, and passes any non-null
 * response to the activity for parsing.
 */
package com.selvilor.specialtyrx.ui.activities

import com.android.volley.Response
import org.json.JSONObject
import p4.PerfTraceManager

class HomePageActivityO(private val traceName: String, private  val activity:HomePageActivity) :
    Response.Listener<JSONObject> {
        override fun onResponse(response: JSONObject?) {
            val trace = PerfTraceManager.getInstance().getTrace(traceName)
            // Completion is flagged and recorded only when the trace is found; a missing trace
            // leaves isGetRxHistoryComplete unchanged, yet the response is still parsed.
            if (trace != null) {
                trace.putAttribute("ResponseCode", "0000")
                PerfTraceManager.getInstance().stopTrace(traceName)
                activity.isGetRxHistoryComplete = true
                activity.recordServiceTimesCompletion()
            }

            if (response != null) {
                activity.parseRxHistoryDetails(response)
            }
        }
    }
