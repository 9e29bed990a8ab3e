package com.obvitro.android.sdk.mfacomponent.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.selvilor.specialtyrx.R

/**
 * A collection of Composable singletons for the consent screen.
 * These are cached instances of composable lambdas.
 */
object ComposableSingletonsConsentScreen {
    /**
     * Lambda-1: The confirm button content.
     * Shows the confirm button text in white, bold, 16sp.
     */
    val lambda_1: @Composable (RowScope) -> Unit = composableLambdaInstance(
        key = 1027998630,
        tracked = false,
        block = @Composable { _: RowScope ->

            Text(
            // Load text from resources
            text = stringResource(id = R.string.confirm_button_text),
            color = Color.White,  // White text
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold
        ) }
    ) as @Composable (RowScope) -> Unit
}
