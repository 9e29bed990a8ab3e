/*
 * Uploads a batch of JSON events to an account's events endpoint as one POST authorised with a
 * bearer token. execute builds the request, wraps the optional callback with logging and hands the
 * request to RequestExecutor.
 */
package app.request2

import app.logging.Logger
import com.evdedex.infra.Command
import com.evdedex.infra.ICallback
import app.http.body.JsonArrayBody
import app.http.executor.RequestExecutor
import app.http.request.PostRequest
import org.json.JSONArray
import org.json.JSONObject

class EventManagerRequest(
    private val domain: String?,
    private val accountId: String,
    private val token: String,
    private val events: List<JSONObject>?,
    private val headers: List<NameValueBuilder>?,
    val callback: ICallback<String, Exception>?
) : Command {

    override fun execute() {
        // With null or empty events, nothing is sent and the callback is never called.
        if (events.isNullOrEmpty()) {
            Logger.warning(TAG, "Domain or Message is empty. Did not send log to event manager.")
            return
        }

        // All events go into one array, in list order.
        val event = JSONArray()
        for (json in events) {
            Logger.debug(TAG, "sending event: $json")
            event.put(json)
        }

        val request = PostRequest(String.format(EVENT_MANAGER_REQUEST_URL, domain, accountId))
        request.addHeader(AUTHORIZATION_HEADER_NAME, "Bearer $token")
        request.body = JsonArrayBody(event)
        // headers are sent as query parameters.
        request.queryParams = headers

        // The wrapper only adds logging. The result or exception reaches the caller's callback
        // unchanged.
        request.callback = object : ICallback<String, Exception> {
            override fun onSuccess(result: String?) {
                Logger.info(TAG, "Successfully uploaded report to event manager.")
                callback?.onSuccess(result)
            }

            override fun onError(exception: Exception?) {
                Logger.infoWithThrowable(
                    TAG,
                    "Error uploading report to event manager.",
                    exception
                )
                callback?.onError(exception)
            }
        }
        RequestExecutor.execute(request)
    }

    companion object {
        private const val TAG = "EventManagerRequest"

        // Request parameters.
        private const val AUTHORIZATION_HEADER_NAME = "Authorization"

        // Request URLs
        private const val EVENT_MANAGER_REQUEST_URL = "https://%s/api/account/%s/events"
    }
}
