/*
 * A ViewModel that obtains chat credentials, reports progress through two LiveData streams, and
 * prepares deep-link data for a later post. login first tries a cached pair from ErrorReporter;
 * otherwise it turns the callback-based session token request into a coroutine and exchanges that
 * token with the repository for the chat result. handleDeepLink stores a JSON body and a hash in
 * ErrorReporter, and refreshSession later reads them back and posts them, so handleDeepLink must
 * run first for the post to carry that data. The session checks and logout go straight to the
 * session management object.
 */
package chat.session

import android.content.Context
import android.net.Uri
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.obvitro.cvschat.interfaces.CvsChatTokenListener
import com.obvitro.cvschat.interfaces.CvsChatUserSessionManagement
import com.obvitro.cvschat.interfaces.SessionTokenListener
import com.obvitro.cvschat.viewmodel.ICVSChatRepository
import model.ChatResult
import chat.prefs.ErrorReporter
import java.math.BigInteger
import java.security.MessageDigest
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.launch
import org.json.JSONObject

class ChatViewModel(
    private val dispatcher: CoroutineDispatcher = kotlinx.coroutines.Dispatchers.Main,
    val repository: ICVSChatRepository = ICVSChatRepository.defaultConfig,
     private val sessionManagement: CvsChatUserSessionManagement = CvsChatUserSessionManagement.getInstance(),
) :
    ViewModel() {

    enum class LoadState { IN_PROGRESS, FAILURE, SUCCESS }
    /**
     * Only setReady changes this flag and only isReady reads it.
     */
    private var ready = false

    val statusLiveData: MutableLiveData<LoadState> = MutableLiveData()
    val resultLiveData: MutableLiveData<ChatResult> = MutableLiveData()

    fun login(
        context: Context,
        reuseCached: Boolean = true,
        listener: CvsChatTokenListener? = null
    ) = viewModelScope.launch(dispatcher) {
        // IN_PROGRESS is published before any check, so observers see it even when the cached pair
        // is used.
        statusLiveData.value = LoadState.IN_PROGRESS

        val cachedKey = ErrorReporter.getJwtToken(context)
        val cachedSecret = ErrorReporter.getJwtSubject(context)
        // Both cached values must be non-empty and reuseCached must be true. The pair is wrapped
        // as a 200 result so listeners get the same shape as after a fresh login.
        if (reuseCached && cachedKey.isNotEmpty() && cachedSecret.isNotEmpty()) {
            val sessionPayload = ChatResult().apply {
                statusCode = 200
                data = Pair(cachedKey, cachedSecret)
            }
            statusLiveData.value = LoadState.SUCCESS
            resultLiveData.value = sessionPayload
            listener?.onTokenReceived(sessionPayload)
            return@launch
        }

        // Any exception from the token exchange becomes a 400 result instead of ending the
        // coroutine.
        val loginResult = runCatching { fetchLoginToken() }
            .getOrElse { ChatResult().apply { statusCode = 400 } }

        val token = loginResult.data
        if (loginResult.statusCode == 200 && token != null) {
            listener?.onJwtReceived(token.first, token.second)
        }
        // The status becomes SUCCESS whether the result is 200 or 400, so observers must read
        // statusCode to learn the outcome.
        statusLiveData.value = LoadState.SUCCESS
        resultLiveData.value = loginResult
        listener?.onTokenReceived(loginResult)
    }

    private suspend fun fetchLoginToken(): ChatResult {
        val response = ChatResult().apply { statusCode = 400 }
        // The return inside getOrElse leaves the whole function, so a thrown token request gives
        // the 400 result without touching either LiveData.
        val sessionToken = runCatching { requestToken() }.getOrElse { return response }
        // An empty token publishes FAILURE and the 400 result here, and login then publishes again
        // after this returns.
        if (sessionToken.isEmpty()) {
            statusLiveData.value = LoadState.FAILURE
            resultLiveData.value = response
            return response
        }

        // A failed or empty chat token request leaves the 400 result.
        val chatToken = runCatching { repository.requestSession(sessionToken) }.getOrNull()
            ?: return response
        return ChatResult().apply {
            statusCode = 200
            data = chatToken
        }
    }

    /**
     * The coroutine resumes when the listener fires. If requestSessionToken throws synchronously,
     * it resumes with that exception. If the callback never arrives, it stays suspended.
     */
    private suspend fun requestToken(): String =
        suspendCoroutine { continuation ->
            try {
                sessionManagement.requestSessionToken(object : SessionTokenListener {
                    override fun onSessionTokenReceived(loginToken: String) {
                        continuation.resume(loginToken)
                    }
                })
            } catch (error: Exception) {
                continuation.resumeWithException(error)
            }
        }

    fun isSessionActive(): Boolean = sessionManagement.isUserLoggedIn()

    fun isTokenValid(): Boolean = sessionManagement.isChatEnabled()

    fun isReady(): Boolean = ready

    fun refreshSession(context: Context) {
        // This is set before the launch, on the calling thread, and the LiveData value setter
        // needs the main thread.
        statusLiveData.value = LoadState.IN_PROGRESS
        viewModelScope.launch(dispatcher) {
            val key = ErrorReporter.getDeepLinkBody(context)
            val secret = ErrorReporter.getDeepLinkAth(context)
            // A thrown exception, a null result or false all count as failure; only exactly true
            // counts as success.
            val posted = runCatching { repository.postRequest(key, secret) }.getOrNull() == true
            statusLiveData.value = if (posted) LoadState.SUCCESS else LoadState.FAILURE
        }
    }

    fun handleDeepLink(link: String, context: Context) {
        Uri.parse(link).apply {
            // A missing parameter gives null. The string template below then renders it as the
            // text "null", and JSONObject.put with a null value leaves that key out.
            val user = getQueryParameter("userId")
            val conv = getQueryParameter("convId")
            val bot = getQueryParameter("botId")

            // SHA-256 of the conversation and bot ids, as hex
            val delimiter = "$conv || $bot"
            val digest = MessageDigest.getInstance("SHA-256")
            // Signum 1 makes the digest read as a positive number, so there is no minus sign.
            // Leading zeros are dropped, and padStart left-pads short results back to the full 64
            // characters.
            val hashHex = BigInteger(1, digest.digest(delimiter.toByteArray())).toString(16)
                .padStart(64, '0')

            val payload = JSONObject().apply {
                put("botId", bot)
                put("conversationId", conv)
                put("userId", user)
                put("message", "webrequest")
            }

            // refreshSession reads these two stored values back and posts them.
            ErrorReporter.setDeepLinkBody(context, payload.toString())
            ErrorReporter.setDeepLinkAth(context, hashHex)
        }
    }

    fun clearSession() {
        sessionManagement.logout()
    }

    fun setReady(value: Boolean) { ready = value }
}
