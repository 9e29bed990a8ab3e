/*
 * Input validation helpers for text fields: character-class checks, digit stripping, email and
 * password rules, a phone number check, and a classifier that compares an account value with a
 * user's personal fields. The character checks are regex find calls, so one matching character
 * anywhere is enough. PasswordRuleWatcher attaches to a password EditText and reruns the
 * uppercase, lowercase, digit and ten-character checks on every change to restyle four rule
 * labels.
 */
package app.support;

import android.content.res.Resources;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.widget.EditText;
import android.widget.TextView;

import com.selvilor.specialtyrx.R;
import com.selvilor.specialtyrx.SpecialtyRxApp;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * ValidationUtils contains static validation methods.
 */
public abstract class ValidationUtils {

    /**
     * Matches a single period, less-than sign, asterisk or parenthesis; the case-insensitive flag
     * has no effect on these characters.
     */
    public static final Pattern SPECIAL_CHARS_PATTERN = Pattern.compile("[.<*()]", Pattern.CASE_INSENSITIVE);

    public static boolean hasUppercase(CharSequence ch1) {
        // Only ASCII letters count, so accented capitals do not match; the Pattern is compiled
        // again on each call.
        Pattern inputPattern = Pattern.compile("[A-Z]");
        Matcher patternMatcher = inputPattern.matcher(ch1);
        return patternMatcher.find();
    }

    public static boolean hasDigit(CharSequence ch1) {
        Pattern inputPattern = Pattern.compile("\\d");
        Matcher patternMatcher = inputPattern.matcher(ch1);
        return patternMatcher.find();
    }

    public static boolean hasLowercase(CharSequence ch1) {
        Pattern inputPattern = Pattern.compile("[a-z]");
        Matcher patternMatcher = inputPattern.matcher(ch1);
        return patternMatcher.find();
    }

    /**
     * Null or empty input is returned unchanged; otherwise "(555) 123-4567" becomes "5551234567".
     */
    public static String stripNonDigits(String s) {
        if (!TextUtils.isEmpty(s)) {
            s = s.trim().replaceAll("[^\\d]", "");
        }
        return s;
    }

    /**
     * Gets value of string first digit from left hand side
     * @param s input string
     * @return -1 if string not beginning with numeric value
     */
    public static int getFirstDigit(String s) {

        if (TextUtils.isEmpty(s)) {
            return -1;
        }

        try {
            // Only the first character is parsed, so "7abc" gives 7, while "-7" or "+1" throws
            // NumberFormatException and falls through to -1.
            return Integer.valueOf(s.substring(0,1));

        } catch (NumberFormatException nfe) {

        }

        return -1;
    }

    public static boolean isValidEmail(String email) {
        return android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static boolean isValidEmailStrict(String email) {
        final String EMAIL_PATTERN = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@"
                + "[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
        final Pattern pattern = Pattern.compile(EMAIL_PATTERN);
        final Matcher matcher = pattern.matcher(email);
        return matcher.matches();
    }

    public static boolean isNonEmpty(String text) {
        return !TextUtils.isEmpty(text);
    }

    /**
     * Same rules as isValidPassword10 except for the eight-character minimum; length is counted in
     * UTF-16 units.
     */
    public static boolean isValidPassword8(String password) {
        return isNonEmpty(password) && ValidationUtils.hasUppercase(password)
                && ValidationUtils.hasDigit(password) && ValidationUtils.hasLowercase(password)
                && password.length() >= 8;
    }

    public static boolean isValidPassword10(String password) {
        return isNonEmpty(password) && ValidationUtils.hasUppercase(password)
                && ValidationUtils.hasDigit(password) && ValidationUtils.hasLowercase(password)
                && password.length() >= 10;
    }

    /**
     * Checks a telephone number: its digits must be either 10 not starting with 1,
     * or 11 starting with 1.
     *
     * @return true for an empty input or a number of one of these forms
     */
    public static boolean isValidPhoneNumber(String telephoneNumber) {

        // An empty or null number counts as valid, which lets callers treat the field as optional.
        if (TextUtils.isEmpty(telephoneNumber)) {
            return true;
        }

        String rawTelephoneNumber = ValidationUtils.stripNonDigits(telephoneNumber);

        // "(555) 123-4567" gives 10 digits starting with 5 and passes, and "1-555-123-4567" gives
        // 11 starting with 1 and passes; ten digits starting with 1 fail.
        return !TextUtils.isEmpty(rawTelephoneNumber)
                &&
                ((rawTelephoneNumber.trim().length() == 10 && 1 != ValidationUtils.getFirstDigit(rawTelephoneNumber))
                        || (rawTelephoneNumber.trim().length() == 11 && 1 == ValidationUtils
                        .getFirstDigit(rawTelephoneNumber)));
    }

    /**
     * Returns the code of the first check that matches, so the order decides overlaps: 4 for an
     * empty or over-40-character account, 2 for phone or first name, 3 for last name, 1 for date
     * of birth, 5 for email or its local part, and otherwise 0. An account "John" with first name
     * "john" returns 2 before the last name is compared.
     */
    public static int classifyInput(String phoneNumber, String transactionAccount, String firstName, String lastName,
                                    String dateOfBirth, String emailAddress) {
        String localEmail = emailAddress.split("@")[0];

        if (TextUtils.isEmpty(transactionAccount) || transactionAccount.length() > 40) {

            return 4;
        } else if (transactionAccount.trim().equalsIgnoreCase(phoneNumber)
                || transactionAccount.trim().equalsIgnoreCase(firstName)) {

            return 2;
        } else if (transactionAccount.trim().equalsIgnoreCase(lastName.trim())) {

            return 3;
        } else if (transactionAccount.trim().equals(dateOfBirth.trim())) {

            // Date of birth is compared with exact case, unlike the other fields.
            return 1;
        } else if (transactionAccount.trim().equalsIgnoreCase(emailAddress.trim()) || transactionAccount.trim().equalsIgnoreCase(localEmail.trim())) {

            return 5;
        }
        return 0;
    }

    public static boolean hasContent(String test) {
        return !TextUtils.isEmpty(test);
    }

    public static boolean isAtLeastFiveChars(String input) {
        return !TextUtils.isEmpty(input) && (input.length() >= 5);
    }

    public static class PasswordRuleWatcher implements TextWatcher {

        public Resources resources;
        public TextView lengthRuleView;
        public TextView uppercaseRuleView;
        public TextView digitRuleView;
        public TextView lowercaseRuleView;
        public EditText passwordField;

        public PasswordRuleWatcher
                (TextView lengthRuleView, TextView uppercaseRuleView, TextView digitRuleView, TextView lowercaseRuleView, EditText passwordField) {
            this.resources = SpecialtyRxApp.getInstance().getResources();
            this.lengthRuleView = lengthRuleView;
            this.uppercaseRuleView = uppercaseRuleView;
            this.digitRuleView = digitRuleView;
            this.lowercaseRuleView = lowercaseRuleView;
            this.passwordField = passwordField;

        }

        /**
         * Required by TextWatcher; all updating happens in onTextChanged.
         */
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            // The ten-character threshold matches isValidPassword10.
            if (charSequence.length() >= 10) {
                applyRuleState(lengthRuleView, true, resources.getString(R.string.password_title_text_1));
            } else {
                applyRuleState(lengthRuleView, false, resources.getString(R.string.password_title_text_1));
            }
            //Uppercase check
            if (hasUppercase(charSequence)) {
                applyRuleState(uppercaseRuleView, true, resources.getString(R.string.password_title_text_2));
            } else {
                applyRuleState(uppercaseRuleView, false, resources.getString(R.string.password_title_text_2));
            }
            //Lowercase check
            if (hasLowercase(charSequence)) {
                applyRuleState(lowercaseRuleView, true, resources.getString(R.string.password_title_text_4));
            } else {
                applyRuleState(lowercaseRuleView, false, resources.getString(R.string.password_title_text_4));
            }
            //Digit check
            if (hasDigit(charSequence)) {
                applyRuleState(digitRuleView, true, resources.getString(R.string.password_title_text_3));
            } else {
                applyRuleState(digitRuleView, false, resources.getString(R.string.password_title_text_3));
            }

        }

        @Override
        public void afterTextChanged(Editable editable) {

        }

        /**
         * A met rule shows a green check and the text without its first character; an unmet rule
         * clears the icon, turns black and shows the full string, so the resource's leading
         * character appears only while the rule is unmet.
         */
        public final void applyRuleState(TextView component, boolean isEnable, String text) {
            if (isEnable) {
                component.setCompoundDrawablesWithIntrinsicBounds(R.drawable.check_green_ongreybg, 0, 0, 0);
                component.setTextColor(resources.getColor(R.color.validation_green));
                component.setText(text.substring(1));
            } else {
                component.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                component.setTextColor(resources.getColor(android.R.color.black));
                component.setText(text);
            }
        }
    }
}
