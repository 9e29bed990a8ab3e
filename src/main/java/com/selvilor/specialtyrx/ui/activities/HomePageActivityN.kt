/*
 * Builds a Volley POST request with a caller-supplied JSON body whose headers carry one value
 * under two caller-chosen names plus sensor data under a resource-named key. Responses go to a
 * HomePageActivityO listener.
 */
package com.selvilor.specialtyrx.ui.activities

import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.selvilor.specialtyrx.R
import com.selvilor.specialtyrx.SpecialtyRxApp
import org.json.JSONObject
import t3.SensorDataHelper

 class HomePageActivityN (url:String,private val firstHeaderName: String,private val headerValue:String,
                         private val secondHeaderName: String,jsonRequest: JSONObject?,
                          listener: HomePageActivityO,
                          errorListener: Response.ErrorListener?):JsonObjectRequest(Method.POST, url, jsonRequest, listener, errorListener){
    override fun getHeaders(): MutableMap<String, String> {
        val headers = HashMap<String, String>()
        // Both names receive the same headerValue; if the two names are equal, the map holds only
        // one entry.
        headers[firstHeaderName] = headerValue
        headers[secondHeaderName] = headerValue

        val bmpHeaderKey = SpecialtyRxApp.getCVSApplicationContext().getString(R.string.bmp_header_key)
        // Sensor data is fetched every time headers are built rather than captured at
        // construction.
        val sensorData = SensorDataHelper.getSensorData()


        headers[bmpHeaderKey] = sensorData
        return headers
    }

}
