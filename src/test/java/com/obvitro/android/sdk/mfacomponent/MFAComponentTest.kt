package com.obvitro.android.sdk.mfacomponent

import android.content.Intent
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

    @Test
    fun showMFAComponentStartsTheActivityWithTheUser() {
        val controller = Robolectric.buildActivity(ComponentActivity::class.java).create()
        val host = controller.get()
        val launcher = host.registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {}
        controller.start().resume()
        val user = MFAUser("Ann", mfaOTPSessionKey = "key", communicationDetail = hashMapOf("sms" to "5551234567"))

        MFAComponent.initialize().apply { addMFAResultLauncher(launcher) }.showMFAComponent(host, user, false, true)

        val started: Intent = shadowOf(host).nextStartedActivity
        assertEquals(MFAComponentActivity::class.java.name, started.component?.className)
        assertEquals(user, started.getParcelableExtra<MFAUser>(MFAComponentActivity.EXTRA_ARG_MFA_USER))
        assertEquals(false, started.getBooleanExtra(MFAComponentActivity.IS_FROM_CARE_MARK, true))
        assertEquals(true, started.getBooleanExtra(MFAComponentActivity.IS_FROM_LOGIN, false))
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
