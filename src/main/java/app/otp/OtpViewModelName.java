/*
 * Returns a fixed fully qualified class name for the OTP generation view model.
 */
package app.otp;

public abstract class OtpViewModelName {

    public static String getClassName() {
        return "com.selvilor.specialtyrx.ui.activities.otpmodule.otpgeneration.OtpGenerationViewModel";
    }
}
