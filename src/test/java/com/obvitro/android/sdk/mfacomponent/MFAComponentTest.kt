package com.obvitro.android.sdk.mfacomponent

import android.content.Intent
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import org.robolectric.util.ReflectionHelpers
import org.robolectric.shadows.ShadowNetworkInfo
import androidx.activity.result.ActivityResult
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performClick
import com.obvitro.android.sdk.mfacomponent.ui.MFAResultValue
import com.selvilor.specialtyrx.R
import org.junit.Assert.assertNull
import org.junit.Rule
import stubserver.StubServer
import androidx.activity.ComponentActivity
import androidx.activity.result.contract.ActivityResultContracts
import com.obvitro.android.sdk.mfacomponent.api.ApiService
import com.obvitro.android.sdk.mfacomponent.component.MFAComponent
import com.obvitro.android.sdk.mfacomponent.model.MFAUser
import com.obvitro.android.sdk.mfacomponent.model.OtpGenRequest
import com.obvitro.android.sdk.mfacomponent.model.OtpGenResponse
import com.obvitro.android.sdk.mfacomponent.model.OtpVerifyRequest
import com.obvitro.android.sdk.mfacomponent.model.OtpVerifyResponse
import com.obvitro.android.sdk.mfacomponent.repository.MFAComponentRepository
import com.obvitro.android.sdk.mfacomponent.ui.MFAComponentActivity
import com.obvitro.android.sdk.mfacomponent.ui.UserSessionHelper
import com.obvitro.android.sdk.mfacomponent.utils.DataState
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import retrofit2.Response

@RunWith(RobolectricTestRunner::class)
class MFAComponentTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private fun <T> await(probe: () -> T?): T {
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idle()
            compose.waitForIdle()
            probe()?.let { return it }
            Thread.sleep(50)
        }
        throw AssertionError("timed out")
    }

    /** As the forgot-password flow starts it: a server session, send, the code the server made, then the token comes back. */
    @Test
    fun sentCodeComesBackAsTheMfaToken() {
        // the device is on Wi-Fi (Robolectric's network infos have no type names, which the screen reads)
        val wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI")
        val network = ApplicationProvider.getApplicationContext<Context>().getSystemService(ConnectivityManager::class.java)
        shadowOf(network).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi)
        val state = StubServer.start().state()
        val key = state.newOtpSession(state.account("mark@example.com")).sessionKey
        val controller = Robolectric.buildActivity(ComponentActivity::class.java).create()
        val host = controller.get()
        var result: ActivityResult? = null
        val launcher = host.registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result = it }
        controller.start().resume()
        val user = MFAUser("Mark", 6, key, host.getString(R.string.apigee_services_url) + host.getString(R.string.mfa_component_base_url),
            host.getString(R.string.mfa_consumer_key), hashMapOf("sms" to "5551234444", "email" to "m*****@example.com"))
        MFAComponent.initialize().apply { addMFAResultLauncher(launcher) }.showMFAComponent(host, user, false, false)
        val started = shadowOf(host).nextStartedActivity
        val mfa = Robolectric.buildActivity(MFAComponentActivity::class.java, started)
            .also { it.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar) }.setup().get()

        compose.onNodeWithText("Send the code").performSemanticsAction(SemanticsActions.OnClick)
        val code = await { state.lastOtpFor(key) }
        await { compose.onAllNodesWithContentDescription("1 of 6").fetchSemanticsNodes().firstOrNull() }
        compose.onNodeWithContentDescription("1 of 6").performTextInput(code)
        compose.onNodeWithText(mfa.getString(R.string.confirm_code_button_text)).performSemanticsAction(SemanticsActions.OnClick)
        await { if (mfa.isFinishing) true else null }

        shadowOf(host).receiveResult(started, shadowOf(mfa).resultCode, shadowOf(mfa).resultIntent)
        assertEquals(MFAResultValue.RESULT_OK.value, result?.resultCode)
        assertTrue(result?.data?.getStringExtra("EXTRA_MFA_TOKEN").orEmpty().isNotEmpty())
        assertNull(state.otp(key)) // the server took the code and closed the session
    }

    /** An app's activity shows the component for the user; the intent it starts. */
    private fun showComponent(user: MFAUser, fromLogin: Boolean): Intent {
        val controller = Robolectric.buildActivity(ComponentActivity::class.java).create()
        val host = controller.get()
        val launcher = host.registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {}
        controller.start().resume()
        MFAComponent.initialize().apply { addMFAResultLauncher(launcher) }.showMFAComponent(host, user, false, fromLogin)
        return shadowOf(host).nextStartedActivity
    }

    @Test
    fun showMFAComponentStartsTheActivityWithTheUser() {
        val user = MFAUser("Ann", mfaOTPSessionKey = "key", communicationDetail = hashMapOf("sms" to "5551234567"))
        val started = showComponent(user, true)
        assertEquals(MFAComponentActivity::class.java.name, started.component?.className)
        assertEquals(user, started.getParcelableExtra<MFAUser>(MFAComponentActivity.EXTRA_ARG_MFA_USER))
        assertEquals(false, started.getBooleanExtra(MFAComponentActivity.IS_FROM_CARE_MARK, true))
        assertEquals(true, started.getBooleanExtra(MFAComponentActivity.IS_FROM_LOGIN, false))
    }

    /** The application's session timer: a warning after the first 30 minutes, then the end of the flow. */
    @Test
    fun sessionTimerWarnsThenEndsTheFlow() {
        val user = MFAUser("Ann", mfaOTPSessionKey = "key", communicationDetail = hashMapOf("sms" to "5551234567"))
        val mfa = Robolectric.buildActivity(MFAComponentActivity::class.java, showComponent(user, false))
            .also { it.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar) }.setup().get()

        // each stage's timer task runs as the timer thread would run it
        val timer = ReflectionHelpers.getField<UserSessionHelper>(mfa.application, "sessionHelper")
        timer.EndSessionTask().run()
        await { compose.onAllNodesWithText(mfa.getString(R.string.dialog_initial_warn_title)).fetchSemanticsNodes().firstOrNull() }
        timer.EndSessionTask().run()
        await { compose.onAllNodesWithText(mfa.getString(R.string.dialog_final_warn_title)).fetchSemanticsNodes().firstOrNull() }
        compose.onNodeWithText(mfa.getString(R.string.dialog_ok_button)).performClick() // a ClickableText: a touch
        await { if (mfa.isFinishing) true else null }
        assertEquals(MFAResultValue.RESULT_SESSION_TIME_OUT.value, shadowOf(mfa).resultCode)
    }

    @Test
    fun refusedCodeComesBackAsTheServersVerifyResponse() = runBlocking {
        val body = """{"statusCode":"5004","statusDescription":"mismatch","mfaOTPSessionKey":"key",
            "validatedOTPCount":"2","fault":{"type":"OTP_MISMATCH","title":"t"},"isLastAttempt":true}"""
        val api = object : ApiService {
            override suspend fun generateOtp(apiKey: String, userAgent: String, url: String, otpGenRequest: OtpGenRequest):
                Response<OtpGenResponse> = throw UnsupportedOperationException()
            override suspend fun verifyOtp(apiKey: String, userAgent: String, url: String, otpVerifyRequest: OtpVerifyRequest):
                Response<OtpVerifyResponse> = Response.error(400, body.toResponseBody())
        }

        val states = MFAComponentRepository(api).verifyOtp(OtpVerifyRequest("key", "123456", true), "u", "k").toList()

        assertEquals(DataState.Loading, states[0])
        val response = (states[1] as DataState.Error<*>).data as OtpVerifyResponse
        assertEquals("OTP_MISMATCH", response.fault?.type)
        assertTrue(response.isLastAttempt)
    }
}
