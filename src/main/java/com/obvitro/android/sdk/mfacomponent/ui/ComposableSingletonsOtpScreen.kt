package com.obvitro.android.sdk.mfacomponent.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.selvilor.specialtyrx.R

/**
 * A collection of composable lambda functions used in the OTP screen.
 * These are cached instances of composables.
 */
object ComposableSingletonsOtpScreen {
    /** Lambda-1: Text for the "Try connecting again" button */
    val lambda_1: @Composable (RowScope) -> Unit = composableLambdaInstance(
        key = -1231762882,
        tracked = false,
        block = @Composable { _: RowScope ->

            Text(text = "Try connecting again")
        }
    ) as @Composable (RowScope) -> Unit

    /** Lambda-2: Empty composable */
    val lambda_2: @Composable () -> Unit = composableLambdaInstance(
        key = 1477439683,
        tracked = false,
        block = @Composable {
            }
    ) as @Composable () -> Unit

    /** Lambda-3: Connection problem title text */
    val lambda_3: @Composable () -> Unit = composableLambdaInstance(
        key = -1379474748,
        tracked = false,
        block = @Composable { Text(text = "It looks like you're having problem connecting") }
    ) as @Composable () -> Unit

    /** Lambda-4: Connection problem explanatory text */
    val lambda_4: @Composable () -> Unit = composableLambdaInstance(
        key = 58578117,
        tracked = false,
        block = @Composable { Text(text = "Please check your device settings to make sure your Wi-Fi or Cellular Data Options is turned on then try connecting again.") }
    ) as @Composable () -> Unit

    /** Lambda-5: Text for the "Ok" button */
    val lambda_5: @Composable (RowScope) -> Unit = composableLambdaInstance(
        key = 412313767,
        tracked = false,
        block = @Composable { _: RowScope ->

            Text(
            // Get text from string resources
            text = stringResource(id = R.string.ok_text)
        ) }
    ) as @Composable (RowScope) -> Unit

    /** Lambda-6: Empty composable */
    val lambda_6: @Composable () -> Unit = composableLambdaInstance(
        key = 1205797356,
        tracked = false,
        block = @Composable {
            }
    ) as @Composable () -> Unit

    /** Lambda-7: "No code request" text */
    val lambda_7: @Composable () -> Unit = composableLambdaInstance(
        key = 195131309,
        tracked = false,
        block = @Composable {

            // stringResource resolves the text from the current configuration's resources each
            // time this is composed. A locale or configuration change therefore shows the new
            // translation without any extra handling. It can only be called inside composition, so
            // this text cannot be read from outside the lambda.
            Text(
            text = stringResource(id = R.string.no_code_request_text)
        ) }
    ) as @Composable () -> Unit

    /** Lambda-8: Security info text */
    val lambda_8: @Composable () -> Unit = composableLambdaInstance(
        key = -815534738,
        tracked = false,
        block = @Composable {

            // The security info text is looked up through stringResource at composition time, in
            // the same way as the no-code text above. This keeps it localised and current after a
            // configuration change. In contrast, the connection-problem and connection-failure
            // messages in this object are hard-coded literals and do not follow the device locale.
            Text(
            text = stringResource(id = R.string.security_info_text)
        ) }
    ) as @Composable () -> Unit

    /** Lambda-9: Confirm code button content */
    val lambda_9: @Composable (RowScope) -> Unit = composableLambdaInstance(
        key = 1374269710,
        tracked = false,
        block = @Composable { _: RowScope ->

            Text(
            text = stringResource(id = R.string.confirm_code_button_text),
            color = Color.White,  // White text color
            fontSize = 16.sp,  // 16sp
            fontWeight = FontWeight.Bold  // Bold font weight
        ) }
    ) as @Composable (RowScope) -> Unit

    /** Lambda-10: "Ok" button text */
    val lambda_10: @Composable (RowScope) -> Unit = composableLambdaInstance(
        key = 584188253,
        tracked = false,
        block = @Composable { _: RowScope ->

            Text(text = "Ok")
        }
    ) as @Composable (RowScope) -> Unit

    /** Lambda-11: "Ok" button that reports the connection failure acknowledgement */
    val lambda_11: @Composable () -> Unit = composableLambdaInstance(
        key = -659184672,
        tracked = false,
        block = @Composable {

                // This button mirrors the acknowledgement button on the main screen. Its click
                // handler only reports the connection-failure acknowledgement to analytics and
                // changes no state here, so dismissing the dialog is left to the caller. Its label
                // comes from lambda_10, which is a literal "Ok". The Ok label in lambda_5 instead
                // reads R.string.ok_text, so the two Ok buttons in this screen can show different
                // text when the resource is translated. lambda_10 is declared above this property
                // and is read only during composition, so initialisation order is not a concern.
                TextButton(
                    onClick = { sendAdobeAnalyticsForConnectionFailureOkClicked() },
                    content = ComposableSingletonsOtpScreen.lambda_10
                )
        }
    ) as @Composable () -> Unit

    /** Lambda-12: Empty composable */
    val lambda_12: @Composable () -> Unit = composableLambdaInstance(
        key = 1067960290,
        tracked = false,
        block = @Composable {
            }
    ) as @Composable () -> Unit

    /** Lambda-13: Connection failure title text */
    val lambda_13: @Composable () -> Unit = composableLambdaInstance(
        key = -215950877,
        tracked = false,
        block = @Composable { Text(text = "It looks like we can't connect you") }
    ) as @Composable () -> Unit

    /** Lambda-14: Connection failure explanatory text */
    val lambda_14: @Composable () -> Unit = composableLambdaInstance(
        key = -1499862044,
        tracked = false,
        block = @Composable { Text(text = "There's a technical issue and we're working quickly to fix it. We'll bring you back to start. Please try again in few minutes.") }
    ) as @Composable () -> Unit
}
