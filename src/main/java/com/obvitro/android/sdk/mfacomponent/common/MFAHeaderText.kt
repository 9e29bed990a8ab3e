/*
 * Renders title text in bold black at 22sp.
 */
package com.obvitro.android.sdk.mfacomponent.common

import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun MFAHeaderText(text: String, modifier: Modifier = Modifier) {
    // End padding is chained after any modifiers the caller passes in.
    Text(
        text,
        fontWeight = FontWeight.Bold,
        fontSize = 22.sp,
        color = Color.Black,
        modifier = modifier.padding(end = 8.dp)
    )
}
