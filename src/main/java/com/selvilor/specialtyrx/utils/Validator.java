package com.selvilor.specialtyrx.utils;

import android.content.res.Resources;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import com.selvilor.specialtyrx.R;
import com.selvilor.specialtyrx.SpecialtyRxApp;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Static checks for form input; null-safe only where TextUtils.isEmpty is checked first.
 */
public class Validator {
    // Matches any of the characters . < * ( )
    public static final Pattern SPECIAL_CHARACTERS_PATTERN = Pattern.compile("[.<*()]", Pattern.CASE_INSENSITIVE);

    public static boolean containsUppercase(CharSequence chars) {
        // Only ASCII letters count; accented upper or lower case letters do not satisfy these
        // checks.
        Pattern upperCasePattern = Pattern.compile("[A-Z]");
        Matcher match = upperCasePattern.matcher(chars);
        return match.find();
    }

    public static boolean containsDigit(CharSequence chars) {
        Pattern digitPattern = Pattern.compile("\\d");
        Matcher match = digitPattern.matcher(chars);
        return match.find();
    }

    public static boolean containsLowercase(CharSequence chars) {
        Pattern lowerCasePattern = Pattern.compile("[a-z]");
        Matcher match = lowerCasePattern.matcher(chars);
        return match.find();
    }

    /**
     * Removes all non-digits from the given String
     *
     * @param str
     * @return the string with only numbers
     */
    public static String stripNonDigits(String str) {
        // Null and "" are returned unchanged, so callers may get null back.
        if (!TextUtils.isEmpty(str)) {
            return str.trim().replaceAll("[^\\d]", "");
        }

        return str;
    }

    /**
     * Retrieves the first digit in the given String
     *
     * @param str
     * @return the first digit, -1 if not available
     */
    public static int getFirstDigit(String str) {
        if (!TextUtils.isEmpty(str)) {
            try {
                // Reads only the first character; "-5" or " 5" give -1, not a digit.
                return Integer.valueOf(str.substring(0, 1));
            } catch (NumberFormatException nfe) {
                return -1;
            }
        }

        return -1;
    }


    /**
     * Verifies if the given email is valid
     *
     * @param email
     * @return true/false.
     */
    public static boolean isValidEmail(String email) {
        // Throws on null email, as the matcher does not accept null.
        if (android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            return true;
        }
        return false;
    }


    /**
     * Verifies if the given email is valid
     *
     * @param email
     * @return true/false.
     */
    public static boolean isValidEmailFormat(String email) {
        String regex = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
        Pattern VALID_EMAIL_ADDRESS_REGEX = Pattern.compile(regex);
        Matcher matcher = VALID_EMAIL_ADDRESS_REGEX.matcher(email);
        return matcher.matches();
    }

    /**
     * Verifies if the given String is not empty
     *
     * @param str
     * @return true/false.
     */
    public static boolean isNotEmpty(String str) {
        return !TextUtils.isEmpty(str);
    }

    /**
     * Verifies if the given password is valid
     *
     * @param password
     * @return true/false.
     */
    public static boolean isValidPassword(String password) {
        // Minimum length 8 here, while isStrongPassword and the live PasswordValidator use 10.
        if (!TextUtils.isEmpty(password) &&
                containsUppercase(password) &&
                containsDigit(password) &&
                containsLowercase(password) &&
                password.length() >= 8) {
            return true;
        }
        return false;
    }

    /**
     * Verifies if the password is strong
     *
     * @param password
     * @return true/false.
     */
    public static boolean isStrongPassword(String password) {
        if (!TextUtils.isEmpty(password) &&
                containsUppercase(password) &&
                containsDigit(password) &&
                containsLowercase(password) &&
                password.length() >= 10) {
            return true;
        }
        return false;
    }

    public static boolean isValidPhoneNumber(String phone) {
        // An empty or null phone counts as valid so the field may be optional.
        if (TextUtils.isEmpty(phone)) {
            return true;
        }
        boolean isValid = false;
        String strippedPhone = stripNonDigits(phone);

        if (TextUtils.isEmpty(strippedPhone)) {
            isValid = false;
        } else if (strippedPhone.trim().length() == 10 &&
                1 != getFirstDigit(strippedPhone)) { //if ten digits, does not start with 1
            isValid = true;
        } else if (strippedPhone.trim().length() == 11 &&
                1 == getFirstDigit(strippedPhone)) { //if eleven digits, starts with 1
            isValid = true;
        } else {
            isValid = false;      //not a valid US phone number
        }

        return isValid;
    }

    /**
     * Classifies how the search input matches the given values: 4 if the input is empty or
     * longer than 40 characters, 2 for the first or last name, 3 for the full name, 1 for the
     * reversed name (case-sensitive), 5 for the e-mail or its part before '@', else 0.
     */
    public static int classifyMatch(String caregiverFirstName, String caregiverInput, String caregiverLastName, String caregiverFullName, String caregiverReversedName, String emailID){

        // Computed before any check, so a null emailID throws even when the input would return 4.
        String subEmailID = emailID.split("@")[0];

        // Checks run in this order, so an input equal to both a first name and the e-mail returns
        // 2.
        if (TextUtils.isEmpty(caregiverInput) || caregiverInput.length() > 40){
            return 4;
        } else if (caregiverInput.trim().equalsIgnoreCase(caregiverFirstName) ||
                caregiverInput.trim().equalsIgnoreCase(caregiverLastName)){
            return 2;
        } else if (caregiverInput.trim().equalsIgnoreCase(caregiverFullName.trim())){
            return 3;
        } else if (caregiverInput.trim().equals(caregiverReversedName.trim())){
            return 1;
        } else if (caregiverInput.trim().equalsIgnoreCase(emailID.trim()) || caregiverInput.trim().equalsIgnoreCase(subEmailID.trim())){
            return 5;
        } else {
            return 0;
        }
    }

    /**
     * Verifies if the given String has at least one character
     *
     * @param str
     * @return true/false.
     */
    public static boolean hasContent(String str) {
        return !TextUtils.isEmpty(str);
    }

    /**
     * Verifies if the given String has at least five character
     *
     * @param str
     * @return true/false.
     */
    public static boolean hasMinimumLengthFive(String str) {
        return !TextUtils.isEmpty(str) && str.length() >= 5;
    }

    /**
     * Listens for password changes and validates the input on the fly
     */
    public static class PasswordValidator implements TextWatcher {
        /**
         * Resources come from the application context, which must be initialised before a
         * validator is built.
         */
        private Resources resources = SpecialtyRxApp.getInstance().getResources();
        private TextView lengthCriteria;
        private TextView capitalCriteria;
        private TextView digitCriteria;
        private TextView lowerCaseCriteria;
        private EditText passwordView;

        public PasswordValidator(TextView lengthCriteria, TextView capitalCriteria, TextView digitCriteria, TextView lowerCaseCriteria, EditText passwordView) {
            this.lengthCriteria = lengthCriteria;
            this.capitalCriteria = capitalCriteria;
            this.digitCriteria = digitCriteria;
            this.lowerCaseCriteria = lowerCaseCriteria;
            this.passwordView = passwordView;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Each criterion is recomputed from the whole text on every change, so deletions clear
            // ticks as well.
            if (s.length() >= 10) {
                changeTextState(lengthCriteria, true, resources.getString(R.string.password_title_text_1));
            } else {
                changeTextState(lengthCriteria, false, resources.getString(R.string.password_title_text_1));
            }
            if (Validator.containsUppercase(s)) {
                changeTextState(capitalCriteria, true, resources.getString(R.string.password_title_text_2));
            } else {
                changeTextState(capitalCriteria, false, resources.getString(R.string.password_title_text_2));
            }
            if (Validator.containsLowercase(s)) {
                changeTextState(lowerCaseCriteria, true, resources.getString(R.string.password_title_text_4));
            } else {
                changeTextState(lowerCaseCriteria, false, resources.getString(R.string.password_title_text_4));
            }
            if (Validator.containsDigit(s)) {
                changeTextState(digitCriteria, true, resources.getString(R.string.password_title_text_3));
            } else {
                changeTextState(digitCriteria, false, resources.getString(R.string.password_title_text_3));
            }
        }

        private void changeTextState(TextView tv, boolean correct, String text) {
            if (correct) {
                tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.check_green_ongreybg, 0, 0, 0);
                tv.setTextColor(resources.getColor(R.color.validation_green));
                // A met criterion drops the first character of its label, shown beside the check
                // icon instead; labels must be at least one character long.
                tv.setText(text.substring(1));
            } else {
                tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                tv.setTextColor(resources.getColor(android.R.color.black));
                tv.setText(text);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }
}
