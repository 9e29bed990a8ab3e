/*
 * Runs a two-step OTP flow inside the hosting activity. The session key and the masked email and
 * phone come from that activity's intent extras and seed the generation screen. That screen either
 * navigates to validation with a new session key embedded in the route, or finishes the activity
 * as cancelled. Validation either finishes with the MFA token as the result or pops back to
 * generation.
 */
package otp

import android.app.Activity
import android.content.Intent
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.navArgument
import app.support.ContextUtils
import com.selvilor.specialtyrx.ui.activities.otpmodule.otpgeneration.OtpGenerationScreen
import com.selvilor.specialtyrx.ui.activities.otpmodule.otpvalidation.OtpValidationScreen

@Composable
fun OtpNavHost(
    navController: NavHostController
) {
    val context = LocalContext.current

    // The lookup may find no component activity; then the extras are null and every value below
    // falls back to an empty string.
    val activity = ContextUtils.findComponentActivity(context)
    val intentExtras = activity?.intent?.extras
    val otpSessionKey = intentExtras?.getString("EXTRA_OTP_SESSION_KEY")
        ?: ""
    val maskedEmail = intentExtras?.getString("EXTRA_MASKED_EMAIL")
        ?: ""
    val maskedPhoneNumber = intentExtras?.getString("EXTRA_MASKED_PHONE_NUMBER") ?: ""

    NavHost(
        navController = navController,
        startDestination = OtpRoute.GenerationRoute.route
    ) {
        composable(route = OtpRoute.GenerationRoute.route) {
            OtpGenerationScreen(otpSessionKey,
                maskedEmail,
                maskedPhoneNumber,
                { otpSessionKey2 ->
                    navController.navigate(OtpRoute.ValidationRoute.createRoute(otpSessionKey2))
                },
                { ContextUtils.findComponentActivity(context)?.setResult(Activity.RESULT_CANCELED)
                    ContextUtils.findComponentActivity(context)?.finish()
                })
        }

        composable(
            route = OtpRoute.ValidationRoute.route,
            arguments = listOf(
                navArgument("otpSessionKeyValidationArgument") { type = NavType.StringType }
            )
        ) {
            OtpValidationScreen(
                mfaOTPSessionKey = it.arguments?.getString("otpSessionKeyValidationArgument") ?: "",
                { mfaToken ->
                    val intentBuilder = Intent()
                    // The caller of this activity reads the token under this extra key from the
                    // RESULT_OK data.
                    intentBuilder.putExtra("RESULT_CODE_MFA_TOKEN", mfaToken)
                    ContextUtils.findComponentActivity(context)?.setResult(Activity.RESULT_OK, intentBuilder)
                    ContextUtils.findComponentActivity(context)?.finish()
                },
                {
                        // Generation is the start destination, so popping returns the user there.
                        navController.popBackStack()
                }
            )
        }
    }
}
