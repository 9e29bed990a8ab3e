/*
 * Supplies the toolbar's navigation icon as a composable lambda: the auto-mirrored back arrow,
 * which flips to point the other way in right-to-left layouts.
 */
package otp.component

import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics

object OtpToolbarSingletons
{
	val content: @Composable () -> Unit = {
		Icon(imageVector = Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "", modifier = Modifier.semantics { contentDescription = "" })
	}

}
