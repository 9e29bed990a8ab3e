/*
 * Shows a modal progress dialog whose content comes from OtpProgressDialogSingletons.content.
 */
package otp.component

import androidx.compose.runtime.Composable
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

/**
 * Back press calls onDismiss, while taps outside are ignored.
 */
@Composable
fun renderProgressDialog(onDismiss: () -> Unit) {
    Dialog(
        onDismissRequest = { onDismiss() },
        properties = DialogProperties(
            dismissOnBackPress = true,
            dismissOnClickOutside = false
        ),
        content = OtpProgressDialogSingletons.content
    )
}
