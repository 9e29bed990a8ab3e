/*
 * Provides the body of the OTP error dialog as a composable lambda held on an object, built once
 * when the object is first accessed. It lays out a centered row: first a fixed-width box in the
 * icon background color holding the error image, then a box holding the message text.
 */
package otp.component

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import com.selvilor.specialtyrx.R
import theme.AppColors
import theme.AppSpacing

object OtpErrorDialogSingletons
{
	// Icon box and message box both use rowHeight, so the icon and the text line up in one row.
	// Without a message the app's own error text is shown.
	val content: @Composable (String?) -> Unit = { message ->
		Row(horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.CenterVertically) {Box(modifier = Modifier.width(AppSpacing.iconBoxWidth).height(AppSpacing.rowHeight).background(color = AppColors.iconBackground), contentAlignment = Alignment.Center) {Image(painter = painterResource(id = R.drawable.ic_otp_error), contentDescription = "", modifier = Modifier.padding(AppSpacing.horizontalPadding, AppSpacing.verticalPadding))}
			// fillMaxWidth makes the text fill the width the box is given. focusable lets the text
			// receive input focus, for example when the user moves through the dialog with a
			// keyboard.
			Box(modifier = Modifier.height(AppSpacing.rowHeight).padding(AppSpacing.horizontalPadding, AppSpacing.verticalPadding), contentAlignment = Alignment.Center) {Text(text = message ?: stringResource(id = R.string.otp_validation_error_text), modifier = Modifier.fillMaxWidth().focusable())
			}
		}
	}

}
