/*
 * Shows a blocking alert with a bold header, body text and a single text-style confirm button.
 */
package com.obvitro.android.sdk.mfacomponent.common

import androidx.compose.material.AlertDialog
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.window.DialogProperties

@Composable
fun MFAAlertDialog(
    title: String,
    text: String,
    buttonText: String,
    onConfirmButtonClick: (Int) -> Unit
) {
    // The empty onDismissRequest means back presses and outside taps leave it open; only the
    // confirm callback can lead to closing it.
    AlertDialog(
        onDismissRequest = { },
        confirmButton = { MFAButton(buttonText, onConfirmButtonClick) },
        title = {
            MFAHeaderText(
                title
            )
        },
        dismissButton = { },
        text = { Text(text) },
        properties = DialogProperties(usePlatformDefaultWidth = true)
    )
}
