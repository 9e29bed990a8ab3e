package otpvalidation;

public final class OtpValidationViewModelKeyProvider {
  public static String provide() {
    return "com.selvilor.specialtyrx.ui.activities.otpmodule.otpvalidation.OtpValidationViewModel";
  }
}
