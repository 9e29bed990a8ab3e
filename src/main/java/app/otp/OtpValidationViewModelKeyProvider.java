package app.otp;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Hilt key of OtpValidationViewModel: the view model's fully qualified class name.
 */
public abstract class OtpValidationViewModelKeyProvider implements Factory<String> {

    public static String provide() {
        return Preconditions.checkNotNullFromProvides(
            "com.selvilor.specialtyrx.ui.activities.otpmodule.otpvalidation.OtpValidationViewModel");
    }
}
