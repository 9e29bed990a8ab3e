package app.support;

import android.content.Context;
import android.text.SpannableString;

import com.selvilor.specialtyrx.R;

/**
 * The registration screens' error texts, as SpannableStrings so that the banners and error views
 * can show them with links.
 */
public final class ErrorMessages {
    private ErrorMessages() {
    }

    private static SpannableString text(Context context, int resId) {
        return new SpannableString(context.getString(resId));
    }

    public static SpannableString getGenericError(Context context) {
        return text(context, R.string.registration_generic_error);
    }

    public static SpannableString getExistingUserError(Context context) {
        return text(context, R.string.registration_existing_user_error);
    }

    public static SpannableString getVerificationError(Context context) {
        return text(context, R.string.registration_verification_error);
    }

    public static SpannableString getMinorError(Context context) {
        return text(context, R.string.registration_minor_error);
    }

    public static SpannableString rxErrorMessage(Context context) {
        return text(context, R.string.registration_rx_error);
    }

    public static SpannableString quizErrorMessage(Context context) {
        return text(context, R.string.registration_quiz_error);
    }

    public static SpannableString getErrorCodeMessage(Context context) {
        return text(context, R.string.registration_error_code_message);
    }

    public static SpannableString getGeneralErrorMessage(Context context) {
        return text(context, R.string.registration_general_error);
    }

    public static SpannableString getSomethingWrongMessage(Context context) {
        return text(context, R.string.registration_something_wrong);
    }

    public static SpannableString getSessionTimeoutMessage(Context context) {
        return text(context, R.string.registration_session_timeout);
    }
}
