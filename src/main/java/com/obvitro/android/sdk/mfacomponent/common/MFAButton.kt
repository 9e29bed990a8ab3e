/*
 * Draws a label as bold, dark gray, end-aligned clickable text, used as the confirm button in
 * MFAAlertDialog.
 */
package com.obvitro.android.sdk.mfacomponent.common

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.ClickableText
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

@Composable
fun MFAButton(text: String, onBtnClick: (Int) -> Unit) {
    // ClickableText passes the character offset that was tapped to onClick, which is why callers
    // supply an (Int) -> Unit rather than a no-argument callback.
    ClickableText(
        text = buildAnnotatedString {
            append(text)
        },
        style = TextStyle(
            color = Color.DarkGray,
            fontWeight = androidx.compose.ui.text.font.FontWeight.Bold,
            textAlign = TextAlign.End
        ),
        modifier = Modifier.padding(start = 8.dp, end = 8.dp),
        onClick = onBtnClick
    )
}
