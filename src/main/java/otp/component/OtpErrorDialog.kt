/*
 * Shows an error panel as a padded, fixed-height white surface whose content comes from
 * OtpErrorDialogSingletons.content. A focus requester is remembered and asked for focus once after
 * the panel enters composition. The surface is focusable and merges its children's semantics so
 * they are read as one item.
 */
package otp.component

import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.semantics.semantics
import theme.AppSpacing

/**
 * Error panel that takes focus as soon as it is shown, so its merged content is reached first.
 * It shows message, or the app's own error text when there is none.
 */
@Composable
fun renderErrorDialog(message: String? = null) {
    // Remembered so the same requester is used across recompositions and the effect keyed on it
    // runs only once.
    val errorMsg = remember { FocusRequester() }
    // Runs after composition, once the focusRequester modifier below is attached, which must
    // happen before focus is requested.
    LaunchedEffect(errorMsg) {
        errorMsg.requestFocus()
    }

    val shape = RectangleShape
    val backgroundColor = Color.White
    val elevation = AppSpacing.dialogElevation
    // Wrapped in a lambda so message is forwarded to the shared content.
    val content: @Composable () -> Unit = { OtpErrorDialogSingletons.content(message) }

    Surface(
        modifier = Modifier
            .semantics {}
            .padding(
                start = AppSpacing.dialogPadding,
                end = AppSpacing.dialogPadding,
                bottom = AppSpacing.dialogPadding,
            )
            .fillMaxWidth()
            .height(AppSpacing.dialogHeight)
            .focusRequester(errorMsg)
            .focusable()
            .semantics(mergeDescendants = true) {},
        color = backgroundColor,
        shape = shape,
        elevation = elevation,
        content = content
    )

}
