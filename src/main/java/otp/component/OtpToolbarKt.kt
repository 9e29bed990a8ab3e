/*
 * Draws a screen's top app bar with a back icon and a title, over a strip that fills the status
 * bar area; pressing the icon calls onToolbarAction.
 */
package otp.component

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import icons.AppIcons
import theme.AppColors
import theme.AppSpacing

@Composable
fun OtpToolbar(
    onToolbarAction: () -> Unit,
    title: String
) {
    // Background comes before statusBarsPadding, so the colour also covers the inset area while
    // the bar itself is pushed below the status bar; swapping the two would leave that area
    // without this background.
    Column(
        modifier = Modifier
            .background(AppColors.statusBarBackground)
            .statusBarsPadding(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        TopAppBar(
            title = {
                Text(
                    text = title,
                    modifier = Modifier.semantics {
                        // The title string is the node's description.
                        contentDescription = title
                    }
                )
            },
            navigationIcon = {
                IconButton(onClick = onToolbarAction) {
                    // The whole IconButton area handles the tap, not only the icon, and forwards
                    // it to onToolbarAction unchanged.
                    AppIcons.back()
                }
            },
            backgroundColor = AppColors.toolbarBackground,
            contentColor = Color.White,
            elevation = AppSpacing.toolbarElevation
        )
    }
}
