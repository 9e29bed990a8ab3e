package com.obvitro.android.sdk.mfacomponent.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.selvilor.specialtyrx.R

/**
 * A collection of composable lambda functions used in the MainScreen.
 * These are cached instances of composables.
 */
object ComposableSingletonsMainScreen {
    /** Lambda-1: Progress indicator centered in a white rounded box */
    val lambda_1: @Composable () -> Unit = composableLambdaInstance(
        key = -1870353748,
        tracked = false,
        block = @Composable {

            // This is a fixed 100dp square with a white background clipped to 8dp rounded corners,
            // and the spinner is centred inside it. The fixed size keeps the card the same no
            // matter what is drawn behind it. The spinner's own size is left at its default, so
            // changing the box size changes only the white margin around it. The background is
            // applied after size in the modifier chain, so it fills exactly the 100dp area. If
            // these modifiers were reordered to put background before size, the painted area would
            // then follow whatever bounds the parent gives.
            Box(
            modifier = Modifier.size(100.dp).background(Color.White, RoundedCornerShape(8.dp)),
            contentAlignment = Alignment.Center
        ) { CircularProgressIndicator() }
        }
    ) as @Composable () -> Unit

    /** Lambda-2: Text for the retry button */
    val lambda_2: @Composable (RowScope) -> Unit = composableLambdaInstance(
        key = -1568099140,
        tracked = false,
        block = @Composable { _: RowScope ->

            Text(text = "Try connecting again")
        }
    ) as @Composable (RowScope) -> Unit

    /** Lambda-3: Empty composable */
    val lambda_3: @Composable () -> Unit = composableLambdaInstance(
        key = -632779327,
        tracked = false,
        block = @Composable {
            }
    ) as @Composable () -> Unit

    /** Lambda-4: Connection problem title text */
    val lambda_4: @Composable () -> Unit = composableLambdaInstance(
        key = 1519682,
        tracked = false,
        block = @Composable { Text(text = "It looks like you're having problem connecting") }
    ) as @Composable () -> Unit

    /** Lambda-5: Connection problem explanatory text */
    val lambda_5: @Composable () -> Unit = composableLambdaInstance(
        key = 635818691,
        tracked = false,
        block = @Composable { Text(text = "Please check your device settings to make sure your Wi-Fi or Cellular Data Options is turned on then try connecting again.") }
    ) as @Composable () -> Unit

    /** Lambda-6: Button text for the send-the-code button */
    val lambda_6: @Composable (RowScope) -> Unit = composableLambdaInstance(
        key = -849345652,
        tracked = false,
        block = @Composable { _: RowScope ->

            Text(
            // Get button text from string resources
            text = stringResource(id = R.string.send_the_code_button_title),

            // White text color
            color = Color.White,

            // 16sp font size
            fontSize = 16.sp,

            // Bold font weight
            fontWeight = FontWeight.Bold
        ) }
    ) as @Composable (RowScope) -> Unit

    /** Lambda-7: Button text for "Ok" button */
    val lambda_7: @Composable (RowScope) -> Unit = composableLambdaInstance(
        key = 1159580006,
        tracked = false,
        block = @Composable { _: RowScope ->

            Text(text = "Ok")
        }
    ) as @Composable (RowScope) -> Unit

    /** Lambda-8: "Ok" button that reports the connection failure acknowledgement */
    val lambda_8: @Composable () -> Unit = composableLambdaInstance(
        key = 2043240707,
        tracked = false,
        block = @Composable {

                // The onClick handler only calls the analytics reporter for the connection-failure
                // acknowledgement. Nothing in this lambda closes the dialog or changes state, so
                // any dismissal has to come from wherever this lambda is placed. The button label
                // comes from lambda_7. That property is declared earlier in this object, so it is
                // already initialised when this block runs. Moving lambda_7 below this property
                // does not break the lambda, because the reference is read only at composition
                // time, well after the object has finished initialising.
                TextButton(
                    onClick = { sendAdobeAnalyticsForConnectionFailureOkClicked() },
                    content = ComposableSingletonsMainScreen.lambda_7
                )
        }
    ) as @Composable () -> Unit

    /** Lambda-9: Empty composable */
    val lambda_9: @Composable () -> Unit = composableLambdaInstance(
        key = 70075329,
        tracked = false,
        block = @Composable {
            }
    ) as @Composable () -> Unit

    /** Lambda-10: Connection failure title text */
    val lambda_10: @Composable () -> Unit = composableLambdaInstance(
        key = -916507360,
        tracked = false,
        block = @Composable { Text(text = "It looks like we can't connect you") }
    ) as @Composable () -> Unit

    /** Lambda-11: Connection failure explanatory text */
    val lambda_11: @Composable () -> Unit = composableLambdaInstance(
        key = -1903090049,
        tracked = false,
        block = @Composable { Text(text = "There's a technical issue and we're working quickly to fix it. We'll bring you back to start. Please try again in few minutes.") }
    ) as @Composable () -> Unit
}
