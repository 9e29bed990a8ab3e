package otp.component

import androidx.compose.runtime.mutableStateOf
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.test.core.app.ApplicationProvider
import android.content.Context
import com.selvilor.specialtyrx.R
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class OtpErrorDialogTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun showsTheServersAnswerElseTheAppsOwnError() {
        val ownText = ApplicationProvider.getApplicationContext<Context>().getString(R.string.otp_validation_error_text)
        val message = mutableStateOf<String?>(null)
        Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
            .setContent { renderErrorDialog(message.value) }
        compose.onNodeWithText(ownText).assertExists()

        message.value = "Code does not match"
        compose.onNodeWithText("Code does not match").assertExists()
    }
}
