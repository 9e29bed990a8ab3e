/*
 * A plain Volley POST JSON request with no overrides; its type only restricts the listener to a
 * HomePageActivityQ.
 */
package com.selvilor.specialtyrx.ui.activities

import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import org.json.JSONObject

class HomePageActivityP(url:String, jsonRequest: JSONObject?,
                                 listener: HomePageActivityQ,
                                 errorListener: Response.ErrorListener?):JsonObjectRequest(Method.POST, url, jsonRequest, listener, errorListener){

}
