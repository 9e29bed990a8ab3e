package com.selvilor.specialtyrx.ui.activities.loginmodule

import android.app.Activity
import android.content.Intent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import com.selvilor.specialtyrx.R
import com.selvilor.specialtyrx.SpecialtyRxApp
import com.selvilor.specialtyrx.data.dao.AppDataStore
import com.selvilor.specialtyrx.ui.activities.homemodule.HomePageActivity
import com.selvilor.specialtyrx.ui.activities.otpmodule.OtpActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer

/** The MFA sign-in and its one-time code screens, from the intent the sign-in screen starts. */
@RunWith(RobolectricTestRunner::class)
class MfaSignInTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Before
    fun freshServer() = SignInTest().freshServer()

    private lateinit var login: MFALoginActivity
    private lateinit var otpIntent: Intent

    /** Mark (MFA-flagged) signs in; OtpActivity opens as the sign-in screen starts it and sends a code. */
    private fun openOneTimeCode(): Pair<OtpActivity, String> {
        login = SignInTest.openSignIn()
        SignInTest.submit(login, "mark@example.com", "Secret#123")
        otpIntent = SignInTest.await { shadowOf(login).nextStartedActivity }
        assertEquals(OtpActivity::class.java.name, otpIntent.component?.className)
        val key = otpIntent.getStringExtra(MFALoginActivity.EXTRA_MFA_OTP_SESSION_KEY)!!
        val otp = Robolectric.buildActivity(OtpActivity::class.java, otpIntent).setup().get()
        compose.onNodeWithText(otp.getString(R.string.otp_generation_button)).performScrollTo().performClick()
        val code = SignInTest.await { StubServer.start().state().lastOtpFor(key) }
        SignInTest.await { runCatching { compose.onNodeWithText(otp.getString(R.string.otp_validation_button_verify)).assertExists() }.getOrNull() }
        return otp to code
    }

    private fun verify(otp: OtpActivity, code: String) {
        if (code.isNotEmpty()) compose.onNodeWithContentDescription("1 of 6").performTextInput(code)
        compose.onNodeWithText(otp.getString(R.string.otp_validation_button_verify)).performScrollTo().performClick()
    }

    @Test
    fun mfaSignInGoesThroughTheOneTimeCodeToSignedInHome() {
        val (otp, code) = openOneTimeCode()
        verify(otp, code)
        SignInTest.await { compose.waitForIdle(); if (otp.isFinishing) true else null }
        assertEquals(Activity.RESULT_OK, shadowOf(otp).resultCode)
        val result = shadowOf(otp).resultIntent

        shadowOf(login).receiveResult(otpIntent, Activity.RESULT_OK, result)
        val home = SignInTest.await { shadowOf(login).nextStartedActivity }
        assertEquals(HomePageActivity::class.java.name, home.component?.className)
        assertNotNull(StubServer.start().state().accountForToken(AppDataStore.getInstance().token))
        assertTrue(SpecialtyRxApp.getInstance().isSessionActive)
    }

    @Test
    fun oneTimeCodeRefusesBlankShortAndWrongCodes() {
        val (otp, code) = openOneTimeCode()
        val ownError = otp.getString(R.string.otp_validation_error_text)
        verify(otp, "")
        compose.onNodeWithText(ownError, useUnmergedTree = true).assertExists()
        verify(otp, "123")
        compose.onNodeWithText(ownError, useUnmergedTree = true).assertExists()

        val wrong = ((code[0] - '0' + 1) % 10).toString() + code.substring(1)
        verify(otp, wrong)
        SignInTest.await {
            runCatching { compose.onNodeWithText("The code does not match", useUnmergedTree = true).assertExists() }.getOrNull()
        }
        assertFalse(otp.isFinishing)
        assertEquals(1, StubServer.start().state().otp(otpIntent.getStringExtra(MFALoginActivity.EXTRA_MFA_OTP_SESSION_KEY)).attempts)
    }
}
