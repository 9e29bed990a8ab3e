/*
 * Builds a Volley GET request for a JSON object whose headers are rebuilt each time Volley asks
 * for them, so every send carries the tokens the SessionManager holds at that moment rather than
 * at construction.
 */
package com.selvilor.specialtyrx.ui.activities

import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.selvilor.specialtyrx.R
import com.selvilor.specialtyrx.SpecialtyRxApp
import org.json.JSONObject
import y4.SessionManager

/**
 * Custom JSON object request with Apigee and session headers.
 */
class HomePageActivityB(url: String, listener: Response.Listener<JSONObject>, errorListener: Response.ErrorListener?) :
    JsonObjectRequest(
        Method.GET, url, null,
        listener, errorListener
    ) {
    override fun getHeaders(): MutableMap<String, String> {
        val headers: MutableMap<String, String> = HashMap()
        // The header name and its value both come from string resources, so either can change
        // without touching this code.
        headers[SpecialtyRxApp.getCVSApplicationContext().getString(R.string.apigee_header_name)] =
            SpecialtyRxApp.getCVSApplicationContext().getString(R.string.apigee_consumer_key)
        // Both session tokens are concatenated into one Cookie string after two fixed flags; a
        // null token would appear in it as the text "null".
        val cookie = "imp=on; dfl=on; access_token=" + SessionManager.getInstance().getKeyAccessToken() + "; SPLTY_TOKEN=" +  SessionManager.getInstance().getSpecialtyToken()
        headers["Cookie"] = cookie

        return headers
    }
}
