package com.obvitro.android.sdk.mfacomponent

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.test.hasProgressBarRangeInfo
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import com.selvilor.specialtyrx.R
import com.obvitro.android.sdk.mfacomponent.ui.MFAResultValue
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import androidx.test.core.app.ApplicationProvider
import com.obvitro.android.sdk.mfacomponent.model.MFAUser
import com.obvitro.android.sdk.mfacomponent.ui.MFAComponentActivity
import com.obvitro.android.sdk.mfacomponent.ui.MFAComponentActivity_GeneratedInjector
import com.obvitro.android.sdk.mfacomponent.ui.MFAComponentApplication
import dagger.hilt.android.components.ActivityComponent
import dagger.hilt.android.components.ActivityRetainedComponent
import dagger.hilt.android.internal.builders.ActivityComponentBuilder
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder
import dagger.hilt.android.internal.managers.ActivityComponentManager
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint
import dagger.hilt.android.internal.managers.SavedStateHandleHolder
import dagger.hilt.internal.GeneratedComponent
import dagger.hilt.internal.GeneratedComponentManager
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The component's application with just enough of a Hilt graph to attach MFAComponentActivity. */
class TestMfaApplication : MFAComponentApplication(), GeneratedComponentManager<Any> {
    private val activityComponent = object : ActivityComponent, GeneratedComponent, MFAComponentActivity_GeneratedInjector {
        override fun injectMFAComponentActivity(mFAComponentActivity: MFAComponentActivity) {}
    }
    private val retained = object : ActivityRetainedComponent, GeneratedComponent, ActivityComponentManager.ActivityComponentBuilderEntryPoint {
        override fun activityComponentBuilder() = object : ActivityComponentBuilder {
            override fun activity(activity: Activity) = this
            override fun build(): ActivityComponent = activityComponent
        }
    }
    private val singleton = object : GeneratedComponent, HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint {
        override fun retainedComponentBuilder() = object : ActivityRetainedComponentBuilder {
            override fun savedStateHandleHolder(holder: SavedStateHandleHolder) = this
            override fun build(): ActivityRetainedComponent = retained
        }
    }

    override fun generatedComponent(): Any = singleton
}

@RunWith(RobolectricTestRunner::class)
@Config(application = TestMfaApplication::class)
class MainScreenTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private fun launch(): MFAComponentActivity {
        val user = MFAUser(
            "Ann", mfaOTPSessionKey = "key",
            communicationDetail = hashMapOf("sms" to "5551234567", "email" to "a***@example.com")
        )
        val intent = Intent(ApplicationProvider.getApplicationContext(), MFAComponentActivity::class.java)
            .putExtra(MFAComponentActivity.EXTRA_ARG_MFA_USER, user)
        val controller = Robolectric.buildActivity(MFAComponentActivity::class.java, intent)
        controller.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar)
        return controller.setup().get()
    }

    @Test
    fun mainScreenOffersTheMaskedPhoneAndEmail() {
        launch()

        compose.onNodeWithText("(555)123 4567", useUnmergedTree = true).assertExists()
        compose.onNodeWithText("a***@example.com", useUnmergedTree = true).assertExists()
        compose.onNodeWithText("Send the code").assertExists()
    }

    @Test
    fun sendWhileOfflineShowsTheNetworkPopupAndNoSpinner() {
        val activity = launch()
        shadowOf(activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).clearAllNetworks()

        compose.onNodeWithText("Send the code").performScrollTo().performClick()

        compose.onNodeWithText("Problems connecting").assertExists()
        compose.onNode(hasProgressBarRangeInfo(ProgressBarRangeInfo.Indeterminate)).assertDoesNotExist()
    }

    @Test
    fun sessionWarningThenExpiryDialogEndsTheFlow() {
        val activity = launch()
        val res = activity.resources

        activity.onSessionCompleted("10:30 AM", MFAComponentApplication.SessionState.INITIAL)
        compose.onNodeWithText(res.getString(R.string.dialog_initial_warn_title)).assertExists()
        compose.onNodeWithText(res.getString(R.string.dialog_continue_button)).performClick()
        compose.onNodeWithText(res.getString(R.string.dialog_initial_warn_title)).assertDoesNotExist()

        activity.onSessionCompleted("10:30 AM", MFAComponentApplication.SessionState.EXPIRY)
        compose.onNodeWithText(res.getString(R.string.dialog_ok_button)).performClick()
        assertTrue(activity.isFinishing)
        assertEquals(MFAResultValue.RESULT_SESSION_TIME_OUT.value, shadowOf(activity).resultCode)
    }

    @Test
    fun codeScreenRejectsABlankCodeWithItsOwnBanner() {
        val activity = launch()
        val navController = MFAComponentActivity::class.java.getDeclaredField("navController")
            .apply { isAccessible = true }.get(activity) as androidx.navigation.NavHostController
        activity.runOnUiThread { navController.navigate("otp_screen/true/success/true/1/true/false") }
        val res = activity.resources

        compose.onNodeWithText(res.getString(R.string.confirm_code_button_text)).performClick()

        // The banner reads its message through its content description.
        compose.onNodeWithContentDescription(res.getString(R.string.no_code_entered_text), substring = true, useUnmergedTree = true)
            .assertExists()
    }
}
