package chat.session

import com.obvitro.cvschat.network.CVSChatService
import com.obvitro.cvschat.viewmodel.ICVSChatRepository
import com.google.gson.Gson
import com.google.gson.JsonObject
import g4.ConfigHolder
import le.CoroutineDispatcher
import le.Dispatchers
import le.withContext

class ChatSessionConfig(
        private val dispatcher: CoroutineDispatcher = Dispatchers.b(),
        val service: CVSChatService = CVSChatService.factory.getService(ConfigHolder.config?.accountId ?: "")
): ICVSChatRepository {


    override suspend fun requestSession(clientId: String): String? =
        withContext(dispatcher) {
            try {

                // With no config, no request is sent and the result is null.
                ConfigHolder.config?.let {
                    val headers = ConfigHolder.headers(clientId)
                    service.getLiveChatTokenAsync(it.chatToken, headers).let { response ->
                        if (!response.isSuccessful) return@withContext null
                        if (response.body() != null) response.body()!!.token else null
                    }
                }
            } catch (e: Exception){
                // Any exception also yields null, so callers cannot tell failure from a missing
                // token.
                null
            }
        }

    override suspend fun postRequest(body: String, clientId: String): Boolean =
        withContext(dispatcher) {
            // Malformed JSON throws here, and unlike requestSession nothing catches it.
            val jsonObject: JsonObject = Gson().fromJson(body, JsonObject::class.java)

            service.postConvStateAsync("https://va.bc-intg.evdedex.net/thirdparty-services-0.1/webview", clientId, "application/json", jsonObject).isSuccessful
        }
}
