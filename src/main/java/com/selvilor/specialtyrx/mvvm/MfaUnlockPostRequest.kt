/*
 * Volley POST request for unlock-user challenge question data. It passes the adapter, URL, request
 * data, response type, listeners and secured flag unchanged to JsonBodyRequest and adds no
 * behaviour of its own. The listener is cast without a check to Response.Listener<Any>.
 */
package com.selvilor.specialtyrx.mvvm

import app.network3.XmlAdapter
import app.request.JsonBodyRequest
import app.service.request.UnlockUserChallengeQuestionsJsonRequest
import com.android.volley.Request
import com.android.volley.Response

class MfaUnlockPostRequest(requestData: UnlockUserChallengeQuestionsJsonRequest?,
                           xmlAdapter: XmlAdapter?,
                           unlockUserChallengeQuestionsUrl: String?,
                           responseType: Class<*>?,
                           responseListener: Response.Listener<*>?,
                           errorListener: Response.ErrorListener?,
                           isSecured: Boolean) : JsonBodyRequest(xmlAdapter,Request.Method.POST,unlockUserChallengeQuestionsUrl,requestData,responseType,responseListener as Response.Listener<Any>?,errorListener,isSecured) {
}
