/*
 * Builds the navigation graph for a multi-step one-time-password flow with four destinations: a
 * main screen, a consent screen, an OTP entry screen and a success screen. Every route name and
 * argument key is read from string resources, so any code that navigates here must build its
 * routes from the same resource strings. Each screen receives the user and the caller's callbacks
 * unchanged. The consent and OTP destinations also read typed values from their back stack entry's
 * arguments. Nothing is composed until a non-null user is supplied.
 */
package com.obvitro.android.sdk.mfacomponent.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.navArgument
import com.selvilor.specialtyrx.R
import com.obvitro.android.sdk.mfacomponent.model.MFAUser
import com.obvitro.android.sdk.mfacomponent.model.OtpVerifyRequest

/**
 * Passes navController only to NavHost and hands every user action to a caller-supplied lambda, so
 * moving between destinations is decided outside this function.
 */
@Composable
fun MFANavHost(
    navController: NavHostController,
    user: MFAUser?,
    startOtpGenRequest: (isTriggerFromGetOTP: Boolean) -> Unit,
    verifyOtp: (OtpVerifyRequest?) -> Unit,
    onToolbarAction: (action: String?) -> Unit,
    onConsentAction: (action: String) -> Unit,
    onResendAction: (action: String) -> Unit,
    onRetryClick: () -> Unit,
    onReturnClick: () -> Unit,
    showErrorOtp: (String) -> Unit,
    isFromCaremark: Boolean,
    isFromLogin: Boolean,
) {
    // Each resolved string serves either as a route or as an argument key, and several keys are
    // shared by the consent and OTP destinations.
    val mainScreenRoute = stringResource(R.string.main_screen)
    val successScreen = stringResource(R.string.success_screen)
    val phoneNumberSelected = stringResource(R.string.is_phone_number_selected_text)
    val resultType = stringResource(R.string.result_type)
    val otpRegenerationAllowed = stringResource(R.string.otp_regeneration_allowed)
    val otpRequestCount = stringResource(R.string.otp_request_count)
    val fromCareMarkApp = stringResource(R.string.is_from_caremark_app)
    val rbaConsentStatus = stringResource(R.string.is_rba_consent)
    val otpScreenRoute = stringResource(R.string.otp_screen_route_text)
    val consentScreenRoute = stringResource(R.string.consent_screen_route_text)

    // With a null user the composition stays empty, so no screen shows and NavHost is never given
    // a graph.
    if (user == null) return

    NavHost(
        navController = navController,
        startDestination = mainScreenRoute
    ) {
        // The host is only composed once user is known, so the graph always holds a node for
        // its start route mainScreenRoute.
        user?.let {
            composable(mainScreenRoute) {
                // MainScreen is the only destination handed startOtpGenRequest, so OTP generation
                // can start only from the main route.
                MainScreen(
                    user,
                    startOtpGenRequest = startOtpGenRequest,
                    onToolbarAction,
                    isFromCaremark,
                    isFromLogin
                )
            }

            // The request count is declared as a string argument rather than a number, and the
            // screen receives it as text.
            val consentArguments = listOf(
                navArgument(phoneNumberSelected) {
                    type = NavType.BoolType
                },
                navArgument(otpRegenerationAllowed) {
                    type = NavType.BoolType
                },
                navArgument(otpRequestCount) {
                    type = NavType.StringType
                },
                navArgument(fromCareMarkApp) {
                    type = NavType.BoolType
                }
            )
            composable(
                consentScreenRoute,
                consentArguments
            ) { navStackEntry ->
                val phoneNumberSelectedValue =
                    navStackEntry.arguments?.getBoolean(phoneNumberSelected) ?: false
                val regenerationAllowedValue =
                    navStackEntry.arguments?.getBoolean(otpRegenerationAllowed) ?: true
                val requestCount = navStackEntry.arguments?.getString(otpRequestCount) ?: "0"
                val caremark = navStackEntry.arguments?.getBoolean(fromCareMarkApp) ?: true
                ConsentScreen(
                    user,
                    isPhoneNumberSelected = phoneNumberSelectedValue,
                    otpRegenerationAllowed = regenerationAllowedValue,
                    otpRequestCount = requestCount,
                    isFromCareMarkApp = caremark,
                    onToolbarAction = onToolbarAction,
                    onConsentAction = onConsentAction
                )
            }

            // This list repeats the consent keys and adds the result type and the consent-status
            // flag. It uses the same key strings, so a value under a shared key reads the same way
            // on both routes.
            val otpScreenArguments = listOf(
                navArgument(phoneNumberSelected) {
                    type = NavType.BoolType
                },
                navArgument(resultType) {
                    type = NavType.StringType
                },
                navArgument(otpRegenerationAllowed) {
                    type = NavType.BoolType
                },
                navArgument(otpRequestCount) {
                    type = NavType.StringType
                },
                navArgument(fromCareMarkApp) {
                    type = NavType.BoolType
                },
                navArgument(rbaConsentStatus) {
                    type = NavType.BoolType
                }
            )
            composable(
                otpScreenRoute,
                otpScreenArguments
            ) { otpNavStackEntry ->
                val isPhoneNumberSelected =
                    otpNavStackEntry.arguments?.getBoolean(phoneNumberSelected) ?: false
                val otpResultType = otpNavStackEntry.arguments?.getString(resultType) ?: ""
                val regenerationAllowed =
                    otpNavStackEntry.arguments?.getBoolean(otpRegenerationAllowed) ?: true
                val otpCount = otpNavStackEntry.arguments?.getString(otpRequestCount) ?: "0"
                val caremark = otpNavStackEntry.arguments?.getBoolean(fromCareMarkApp) ?: true
                val isRbaConsentAdded = otpNavStackEntry.arguments?.getBoolean(rbaConsentStatus) ?: false
                // The arguments are passed by position, so their order must match OtpScreen's
                // parameters. Adjacent Booleans or Strings would still compile if swapped but
                // would carry the wrong meaning.
                OtpScreen(
                    user,
                    isPhoneNumberSelected,
                    otpResultType,
                    regenerationAllowed,
                    otpCount,
                    caremark,
                    isRbaConsentAdded,
                    verifyOtp,
                    onToolbarAction,
                    onResendAction,
                    onRetryClick,
                    onReturnClick,
                    showErrorOtp
                )
            }

            // The success route declares no arguments and wires up only the toolbar callback, so
            // it cannot trigger verify, resend, retry or return.
            composable(successScreen) {
                SuccessScreen(onToolbarAction = onToolbarAction)
            }
        }
    }
}
