package theme

import androidx.compose.ui.unit.dp

/**
 * Spacing and sizes of the OTP screens and their widgets.
 */
object AppSpacing {
    // screens
    val screenPadding = 16.dp
    val spacerInset = 10.dp
    val spacerPadding = 10.dp
    val textSpacing = 8.dp
    val itemSpacing = 8.dp
    val sectionSpacing = 30.dp
    val buttonTopSpacing = 32.dp
    val buttonHeight = 50.dp

    // toolbar
    val toolbarElevation = 2.dp

    // error banner
    val dialogPadding = 20.dp
    val dialogHeight = 70.dp
    val dialogElevation = 12.dp
    val rowHeight = 70.dp
    val iconBoxWidth = 40.dp
    val horizontalPadding = 10.dp
    val verticalPadding = 10.dp

    // code blocks
    val topPadding = 4.dp
    val otpBlockWidth = 48.dp
    val otpBlockHeight = 56.dp

    // radio cards
    val horizontal = 16.dp
    val vertical = 10.dp
    val start = 20.dp
    val gap = 4.dp
    val smallGap = 8.dp
    val mediumGap = 56.dp
}
