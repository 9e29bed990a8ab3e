package com.obvitro.android.sdk.mfacomponent.ui

import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics

/**
 * A cached instance of a composable lambda that displays a back arrow icon.
 */
object ComposableSingletonsMFAToolbar {
    /**
     * Lambda-1: The back arrow icon composable.
     * - Uses the Material back arrow icon
     * - Sets accessibility description to "Back"
     */
    val lambda_1: @Composable () -> Unit = composableLambdaInstance(
        key = 1379971354,
        tracked = false,
        block = @Composable {

            // The same "Back" label is set twice, once through contentDescription and once through
            // the semantics modifier. Keep both strings equal, or screen readers may announce
            // conflicting labels. mergeDescendants is false, so this node is not merged into a
            // parent's semantics.
            Icon(
            imageVector = Icons.Filled.ArrowBack,
            // Set accessibility description
            contentDescription = "Back",
            modifier = Modifier.semantics(
                mergeDescendants = false,
                properties = { contentDescription = "Back" })
        ) }
    ) as @Composable () -> Unit
}
