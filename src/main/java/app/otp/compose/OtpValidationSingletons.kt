/*
 * Holds one shared composable lambda that draws the send-code button label as bold white 16sp text
 * from a string resource. Because it is an object property, every caller reuses the same lambda
 * instance.
 */
package app.otp.compose

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.selvilor.specialtyrx.R

object OtpValidationSingletons {
    val sendCodeButtonLambda: @Composable (RowScope.() -> Unit) = {
        Text(
            text = stringResource(id = R.string.otp_validation_button_send_code),
            color = Color.White,
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold
        )
    }
}
