/*
 * Posts a batch of JSON log messages as one JSON array to a Loggos endpoint on the given domain
 * and reports the outcome through an optional Callback. upload builds and runs the request, and
 * LoggosUploadCallback logs the result and forwards it.
 */
package com.evdedex.infra.loggos

import android.net.Uri
import app.http.body.JsonArrayBody
import com.evdedex.infra.ICallback
import app.logging.Logger
import app.http.executor.RequestExecutor
import org.json.JSONArray
import org.json.JSONObject
import app.http.request.PostRequest

open class LoggosUploader {
    companion object

    interface Callback {
        fun onSuccess(logId: String?)

        fun onFailure(messages: List<*>, throwable: Throwable?)
    }

    open fun upload(
        domain: String,
        messages: List<JSONObject>,
        certificates: List<*>,
        callback: Callback?
    ) {
        // When the domain or the message list is empty, only a warning is logged: no request is
        // made and the callback is never invoked.
        if (domain.isEmpty() || messages.isEmpty()) {
            Logger.warning("LoggosUploader", "Domain or Message is empty. Did not send log to Loggos.")
            return
        }
        val dto = JSONArray()
        for (msg in messages) {
            dto.put(msg)
        }
        // The domain is placed into an https URL with path /api/loggos/log/, and appName is then
        // appended as a query parameter.
        val url = String.format("https://%s/api/loggos/log/", domain)
        val request: PostRequest = PostRequest(
            Uri.parse(url).buildUpon()
                .appendQueryParameter("appName", "messaging_SDK_Android")
                .build()
                .toString()
        )
        request.setBody(JsonArrayBody(dto))
        request.setQueryParams(certificates)
        request.setCallback(LoggosUploadCallback(callback, messages))
        RequestExecutor.execute(request)
    }

    internal class LoggosUploadCallback(private val callback: Callback?, private val messages: List<*>) : ICallback<String, Throwable> {
        override fun onSuccess(response: String?) {
            Logger.info("LoggosUploader", "Successfully uploaded report to Loggos.")
            if (callback != null) {
                callback.onSuccess(response)
            }
        }

        /**
         * The error is passed on together with the original messages, which were not confirmed as
         * uploaded.
         */
        override fun onError(throwable: Throwable?) {
            Logger.warningWithThrowable("LoggosUploader", "Error uploading report to Loggos.", throwable)
            if (callback != null) {
                callback.onFailure(messages, throwable)
            }
        }
    }
}
