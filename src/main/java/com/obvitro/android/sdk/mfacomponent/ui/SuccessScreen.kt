/*
 * Shows a full-screen white confirmation page after OTP authentication succeeds: the shared MFA
 * toolbar on top, then a padded column holding one line of text from the string resources. The
 * screen keeps no state of its own; toolbar actions go straight back to the caller through
 * onToolbarAction, and the toolbar gets the main-screen string as its route.
 */
package com.obvitro.android.sdk.mfacomponent.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.selvilor.specialtyrx.R

@Composable
internal fun SuccessScreen(
    onToolbarAction: (String?) -> Unit,
) {
    Box(
        modifier = Modifier
            .fillMaxSize()
            .fillMaxHeight()
            .background(Color.White)
    ) {
        // MFA Toolbar
        Column {
            // The screen name is passed as a fixed title.
            MFAToolbar(
                onToolbarAction = onToolbarAction,
                route = stringResource(R.string.main_screen),
                title = "SuccessScreen"
            )

            // Content Column
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .fillMaxHeight()
                    .background(Color.White)
                    .padding(16.dp)
            ) {
                // The message comes from the string resources, so wording changes belong there
                // rather than in this code.
                Text(text = stringResource(R.string.otp_auth_successful_text))
            }
        }
    }
}
