/*
 * Names the two OTP destinations; the validation pattern carries a session-key placeholder that
 * createRoute fills in.
 */
package otp

sealed class OtpRoute(val route: String) {
    object GenerationRoute : OtpRoute("otp_generation_screen")

    object ValidationRoute : OtpRoute("otp_validation_screen/{otpSessionKeyValidationArgument}") {
        fun createRoute(otpSessionKey: String): String {
            return "otp_validation_screen/$otpSessionKey"
        }
    }
}
