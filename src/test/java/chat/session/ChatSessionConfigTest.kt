package chat.session

import config.ConfigHolder
import java.util.Base64
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubserver.StubServer

/** The chat token request: GET on the configured chat token URL with the signed-in user's token. */
@RunWith(RobolectricTestRunner::class)
class ChatSessionConfigTest {

    companion object {
        private lateinit var server: StubServer

        @BeforeClass @JvmStatic
        fun startServer() {
            server = StubServer.start()
            ConfigHolder.configure(
                "install", "account", "key", "Chat", server.baseUrl(),
                server.baseUrl() + "/SPLAGPv1/liveChat/token/v1", listOf("entry"), "Hi", emptyList(),
                emptyMap(), 0, 0
            )
        }

        @AfterClass @JvmStatic
        fun stopServer() = StubServer.stop()
    }

    private fun signIn(): String {
        val body = """{"data":{"inputReq":{"userName":"jane@example.com","password":"Passw0rd!"}}}"""
        val request = Request.Builder()
            .url(server.baseUrl() + "/mfa/auth/v2/59d81933-9e6b-4b1f-8893-788e5e0d344b")
            .post(body.toRequestBody("application/json".toMediaType())).build()
        OkHttpClient().newCall(request).execute().use { response ->
            return JSONObject(response.body!!.string()).getJSONObject("data").getJSONObject("response")
                .getJSONObject("token").getString("access_token")
        }
    }

    @Test
    fun signedInUserGetsAChatJwtForTheirAccount() = runBlocking {
        val session = ChatSessionConfig(Dispatchers.Unconfined).requestSession(signIn())!!
        val claims = String(Base64.getUrlDecoder().decode(session.first.split(".")[1]))
        assertEquals("100200300", session.second)
        assertTrue(claims.contains("\"sub\":\"100200300\""))
    }
}
