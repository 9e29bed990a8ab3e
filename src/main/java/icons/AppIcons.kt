package icons

import androidx.compose.runtime.Composable
import otp.component.OtpToolbarSingletons

/**
 * Icons of the OTP screens.
 */
object AppIcons {
    /** The toolbar's back arrow. */
    @Composable
    fun back() = OtpToolbarSingletons.content()
}
