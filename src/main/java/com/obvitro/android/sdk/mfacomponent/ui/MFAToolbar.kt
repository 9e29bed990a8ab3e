/*
 * Draws a Material top app bar with the given title and a back-arrow button. Tapping the button
 * passes the route it was given back through onToolbarAction, so the caller decides where to
 * navigate.
 */
package com.obvitro.android.sdk.mfacomponent.ui

import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import com.obvitro.android.sdk.mfacomponent.themes.Main_bg
import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.ui.semantics.contentDescription

/**
 * Whatever route is given, null included, reaches the callback unchanged on each tap of the arrow.
 */
@Composable
fun MFAToolbar(onToolbarAction: (String?) -> Unit, route: String?, title: String) {
    // contentColor black is the default color for the title text and the arrow icon inside the
    // bar.
    TopAppBar(
        title = {
            Text(
                text = title,
                modifier = Modifier
                    .semantics(mergeDescendants = false) {
                        // The title is set as the description inside a non-merging semantics block,
                        // so only this Text node carries it.
                        contentDescription = title
                    }
            )
        },
        navigationIcon = {
            IconButton(onClick = {
                onToolbarAction(route)
            }) {
                // Screen readers announce the arrow with the fixed label "Back", which is set both
                // through the parameter and the semantics modifier.
                Icon(
                    imageVector = Icons.Filled.ArrowBack,
                    contentDescription = "Back",
                    modifier = Modifier.semantics(mergeDescendants = false) { contentDescription = "Back" }
                )
            }
        },
        backgroundColor = Main_bg,
        contentColor = Color.Black,
        elevation = 2.dp
    )
}
