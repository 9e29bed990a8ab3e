/*
 * Provides a reusable composable for the OTP progress dialog: a white 100 dp square with 8 dp
 * rounded corners and an indeterminate spinner centered inside.
 */
package otp.component

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.shape.RoundedCornerShape

object OtpProgressDialogSingletons
{
	// Takes no parameters, so every use shows the same content.
	val content: @Composable () -> Unit = {
		Box(modifier = Modifier.size(100.dp).background(color = Color.White, RoundedCornerShape(8.dp)), contentAlignment = Alignment.Center) {CircularProgressIndicator()
		}
	}

}
