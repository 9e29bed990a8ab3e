package com.obvitro.android.sdk.mfacomponent.ui

import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import com.obvitro.android.sdk.mfacomponent.themes.main_bg
import i1.N

/**
 * Material top app bar whose navigation button hands the caller-supplied route back through
 * onToolbarAction, so the caller decides where to go; route may be null and is passed unchanged.
 */
@Composable
fun MFAToolbar(onToolbarAction: (String?) -> Unit, route: String?, title: String) {
    TopAppBar(
        title = {
            Text(
                text = title,
                modifier = Modifier
                    .semantics(mergeDescendants = false) {
                        // N is invoked with the title inside a non-merging semantics block, so
                        // only this Text node carries it.
                        N(title)
                    }
            )
        },
        navigationIcon = {
            IconButton(onClick = {
                onToolbarAction(route)
            }) {
            }
        },
        backgroundColor = main_bg,
        contentColor = Color.Black,
        elevation = 2.dp
    )
}
