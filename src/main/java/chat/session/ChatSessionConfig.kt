/*
 * Implements the chat repository by calling the chat service on a dispatcher, which is IO unless
 * one is passed in. requestSession uses the configured chat token and headers built from the
 * client id to fetch a live chat token, and returns its token and subject as a pair. postRequest
 * parses a JSON string and posts it with the client id to a URL read from the app's string
 * resources, returning whether the call succeeded.
 */
package chat.session

import com.obvitro.cvschat.network.CVSChatService
import com.obvitro.cvschat.viewmodel.ICVSChatRepository
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.selvilor.specialtyrx.R
import com.selvilor.specialtyrx.SpecialtyRxApp
import config.ConfigHolder
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ChatSessionConfig(
        private val dispatcher: CoroutineDispatcher = Dispatchers.IO,
        val service: CVSChatService = CVSChatService.getService(ConfigHolder.config?.baseUrl ?: "")
): ICVSChatRepository {


    override suspend fun requestSession(clientId: String): Pair<String, String>? =
        withContext(dispatcher) {
            try {

                // If no config is loaded, let is skipped and the result is null.
                ConfigHolder.config?.let {
                    val headers = ConfigHolder.headers(clientId)
                    service.getLiveChatTokenAsync(it.chatToken, headers).let { response ->
                        if (!response.isSuccessful) return@withContext null
                        // The body carries the chat JWT and its subject.
                        val body = response.body() ?: return@withContext null
                        // A body without a "token" or "subject" field throws here, and the catch
                        // below turns that into null.
                        Pair(body.get("token").asString, body.get("subject").asString)
                    }
                }
            } catch (e: Exception){
                // Any exception from the request or parsing yields null, so callers cannot tell it
                // apart from a failed response.
                null
            }
        }

    override suspend fun postRequest(body: String, clientId: String): Boolean =
        withContext(dispatcher) {
            // Malformed JSON throws here; nothing in this method catches it.
            val jsonObject: JsonObject = Gson().fromJson(body, JsonObject::class.java)

            service.postConvStateAsync(SpecialtyRxApp.getInstance().getString(R.string.live_chat_webview_url), clientId, "application/json", jsonObject).isSuccessful
        }
}
