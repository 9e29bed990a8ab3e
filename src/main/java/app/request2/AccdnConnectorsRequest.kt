/*
 * Fetches an account's connector configuration with a GET request and passes the raw body to the
 * callback only when it is a non-empty JSON array. Empty arrays, JSON objects, unparsable text and
 * transport failures all reach onError instead. With a null or empty domain, execute returns
 * without calling the callback at all.
 */
package app.request2

import app.http.request.GetRequest
import app.http.request.HttpRequest
import app.logging.Logger
import app.http.executor.RequestExecutor
import com.evdedex.infra.Command
import com.evdedex.infra.ICallback
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class AccdnConnectorsRequest(
    private val domain: String?,
    private val accountId: String?,
    private val parameters: List<Any?>?,
    val callback: ICallback<String, Exception>,
) : Command {
    private val TAG = "ACCDNConnectorsRequest"
    /**
     * The placeholders are filled with the domain and then the accountId, and a null accountId is
     * formatted as the text "null".
     */
    private val urlFormat: String = "https://%s/api/account/%s/configuration/le-connectors/all-connectors"

    /**
     * Returns false only for a non-empty JSON array; an "error" field in an object response is logged.
     */
    private fun isEmptyResponse(data: String?): Boolean {
        try {
            // Text that is not a JSON array throws JSONException and falls through to the object
            // check below.
            val jsonArray = JSONArray(data)
            if (jsonArray.length() > 0) {
                return false
            }
        } catch (e: JSONException) {
            try {
                val jsonObject = JSONObject(data)
                if (jsonObject.has("error")) {
                    Logger.warning(TAG, "Got error response: " + jsonObject["error"])
                }
            } catch (ignored: Exception) {
            }
        }
        return true
    }

    override fun execute() {
        if (domain == null || domain.isEmpty()) {
            return
        }

        Logger.info(TAG, "Sending ACCDN connectors request...")
        val url: String = String.format(urlFormat, domain, accountId)

        val request: HttpRequest = GetRequest(url)
        request.setQueryParams(parameters)

        request.setCallback(object : ICallback<String, Exception> {
            override fun onError(t: Exception?) {
                onFailure(t as Exception)
            }

            override fun onSuccess(result: String?) {
                onResponse(result)
            }

            fun onFailure(e: Exception) {
                Logger.warning(TAG, "Failed to get connector information: $e")
                callback.onError(e)
            }

            fun onResponse(response: String?) {
                Logger.info(TAG, "Successfully got connector information: $response")
                // The failure carries the body as its message, so "[]" arrives as
                // onError(Exception("[]")).
                if (response == null || isEmptyResponse(response)) {
                    callback.onError(Exception(response))
                    return
                }

                callback.onSuccess(response)
            }
        })

        // Hands the request to the executor, and results come back only through the callback set
        // above.
        RequestExecutor.execute(request)
    }
}
