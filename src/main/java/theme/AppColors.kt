package theme

import androidx.compose.ui.graphics.Color

/**
 * Colours of the OTP screens and their widgets.
 */
object AppColors {
    private val brand = Color(0xFFCC0000)

    val statusBarBackground = brand
    val toolbarBackground = brand
    val buttonBackground = brand
    val linkColor = brand
    /** Strip behind the error icon of the OTP error banner. */
    val iconBackground = Color(0xFFCC0000)
}
