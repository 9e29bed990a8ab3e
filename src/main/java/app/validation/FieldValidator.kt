/*
 * Validates sign-up and password form input and reports each outcome as a DialogModel2. The
 * model's enabled flag says whether the input passed, and its text fields hold localized error
 * strings looked up through the given Context. Most methods use a chain of else-if checks, so the
 * first failing rule decides the text. validateEmailAndDob checks the date of birth first and then
 * lets the e-mail result overwrite or combine with it. validateRegistration runs every field check
 * and then summarises the failures. The regexes are shared, immutable object state, so callers
 * need no setup and may call the methods in any order.
 */
package app.validation

import android.content.Context
import android.util.Patterns
import com.selvilor.specialtyrx.R
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.regex.Pattern

object FieldValidator {
    /**
     * Requires at least one digit, one lowercase and one uppercase ASCII letter, and a length of
     * 10 or more; for example "Abcdefghi1" matches, while "abcdefghi1" fails for lack of an
     * uppercase letter.
     */
    private val passwordRegex = Regex("""^(?=.*[0-9])(?=.*[a-z])(?=.*[A-Z])(?=.*[a-zA-Z]).{10,}$""")
    /**
     * Same rules as passwordRegex, plus at least one character from the bracketed symbol set. It
     * is only consulted when hasSpecialCharacter finds a non-alphanumeric character, so
     * "Abcdefghi1~" fails here because '~' is outside the set.
     */
    private val specialCharPasswordRegex =
        Regex("""^(?=.*[0-9])(?=.*[a-z])(?=.*[A-Z])(?=.*[a-zA-Z])(?=.*[!@[-]#$%^&[*]()?]).{10,}$""")
    /**
     * Checks only the MM/dd/yyyy shape with month 01–12 and day 01–31, so "02/31/2020" passes. The
     * default lenient SimpleDateFormat later rolls it over to 03/02/2020 instead of rejecting it.
     */
    private val dobRegex = Regex("""^(1[0-2]|0[1-9])/(3[01]|[12][0-9]|0[1-9])/[0-9]{4}$""")

    /**
     * Produces a model with a title and an enabled flag only; the message and button texts are
     * left for the caller.
     */
    fun validateDob(context: Context, dob: String): DialogModel2 {
        val model = DialogModel2()
        var enabled = false
        if (dob.isEmpty()) {
            model.title = context.getString(R.string.error_empty_dob)
        } else if (!dobRegex.matches(dob)) {
            model.title = context.getString(R.string.error_invalid_dob)
        } else {
            try {
                val sdf = SimpleDateFormat("MM/dd/yyyy", Locale.getDefault())
                val date = sdf.parse(dob)
                val current = Calendar.getInstance()
                val target = Calendar.getInstance()
                target.timeInMillis = date!!.time
                // The parsed date is midnight local time, so today's date lies before the current
                // instant and is accepted; only dates from tomorrow on are reported as future.
                if (current.before(target)) {
                    model.title = context.getString(R.string.error_future_dob)
                } else {
                    enabled = true
                }
            } catch (e: ParseException) {
                e.printStackTrace()
                enabled = true
            }
        }
        model.enabled = enabled
        return model
    }

    /**
     * The checks run in this order, and the first failure sets the title: empty, contains a space,
     * contains either of two fixed substrings, contains the non-empty e-mail, fails the base
     * regex, then has a symbol outside the allowed set.
     */
    fun validatePassword(context: Context, password: String, email: String): DialogModel2 {
        val model = DialogModel2()
        var enabled = false

        if (password.isEmpty()) {
            model.title = context.getString(R.string.error_plz_enter_password)
        } else if (password.contains(" ")) {
            model.title = context.getString(R.string.error_password_space)
        } else if (password.contains("Acme") || password.contains("Zenith")) {
            model.title = context.getString(R.string.error_password_cvs_specialty)
        } else if (email.isNotEmpty() && password.contains(email)) {
            model.title = context.getString(R.string.error_password_email_included)
        } else if (!passwordRegex.matches(password)) {
            model.title = context.getString(R.string.error_password_unsatisfactory)
        } else if (hasSpecialCharacter(password) && !specialCharPasswordRegex.matches(password)) {
            model.title = context.getString(R.string.error_password_special_chars)
        } else {
            enabled = true
        }

        model.enabled = enabled
        return model
    }

    /**
     * Runs the same rule order as validatePassword, then adds a final equality check against
     * confPassword. Here title, message and positiveText are all filled in, with positiveText used
     * as the dialog body and message as its heading.
     */
    fun validatePasswordFields(
        context: Context,
        password: String,
        confPassword: String,
        email: String
    ): DialogModel2 {

        val model = DialogModel2()
        var enabled = false
        // These defaults stay in place for any branch that does not overwrite them; for example,
        // the base-regex branch with matching passwords keeps this positiveText.
        model.message = context.getString(R.string.error_title_plz_correct)
        model.positiveText = context.getString(R.string.error_message_passwords)
        model.negativeText = context.getString(R.string.close)

        if (password.isEmpty()) {
            model.title = context.getString(R.string.error_plz_enter_password)
            // An empty password with a non-empty confirmation is reported as a mismatch rather
            // than as two empty fields.
            model.positiveText =
                if (confPassword.isEmpty()) context.getString(R.string.error_message_empty_passwords)
                else context.getString(R.string.error_message_passwords_mismatch)
        } else if (password.contains(" ")) {
            model.title = context.getString(R.string.error_password_space)
            model.positiveText = context.getString(R.string.error_message_password_space)
            model.message = context.getString(R.string.error_title_invalid_password)
        } else if (password.contains("Acme") || password.contains("Zenith")) {
            model.title = context.getString(R.string.error_password_cvs_specialty)
            // The body names the confirmation problem first when there is one. Only when both
            // entries agree does it explain the substring rule itself and switch the heading.
            model.positiveText =
                if (confPassword.isEmpty()) {
                    model.title + ". " + context.getString(R.string.error_confirm_new_password)
                } else if (password != confPassword) {
                    model.title + ". " + context.getString(R.string.error_make_sure_passwords_match)
                } else {
                    model.message = context.getString(R.string.error_title_invalid_password)
                    context.getString(R.string.error_message_password_cvs_specialty)
                }
        } else if (email.isNotEmpty() && password.contains(email)) {
            model.title = context.getString(R.string.error_password_email_included)
            model.positiveText =
                if (confPassword.isEmpty()) {
                    model.title + ". " + context.getString(R.string.error_confirm_new_password)
                } else if (password != confPassword) {
                    model.title + ". " + context.getString(R.string.error_make_sure_passwords_match)
                } else {
                    model.message = context.getString(R.string.error_title_invalid_password)
                    context.getString(R.string.error_message_password_email_included)
                }
        } else if (!passwordRegex.matches(password)) {
            model.title = context.getString(R.string.error_password_unsatisfactory)
            // When both entries agree, positiveText keeps the default set above and only the title
            // changes.
            if (confPassword.isEmpty()) {
                model.positiveText = model.title + ". " + context.getString(R.string.error_confirm_new_password)
            } else if (password != confPassword) {
                model.positiveText = model.title + ". " + context.getString(R.string.error_make_sure_passwords_match)
            }
        } else if (hasSpecialCharacter(password) && !specialCharPasswordRegex.matches(password)) {
            model.title = context.getString(R.string.error_password_special_chars)
            model.message = context.getString(R.string.error_title_invalid_chars)
            model.positiveText = model.title
        } else if (password != confPassword) {
            model.message = context.getString(R.string.error_title_passwords_must_match)
            model.positiveText = context.getString(R.string.error_message_passwords_must_match)
        } else {
            enabled = true
        }

        model.enabled = enabled
        return model
    }

    /**
     * Uses the Android Patterns.EMAIL_ADDRESS matcher over the whole string, so surrounding spaces
     * make the address invalid.
     */
    fun validateEmail(context: Context, email: String): DialogModel2 {
        val model = DialogModel2()
        var enabled = false
        if (email.isEmpty()) {
            model.title = context.getString(R.string.error_empty_email)
        } else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            model.title = context.getString(R.string.error_invalid_email_message)
        } else {
            enabled = true
        }
        model.enabled = enabled
        return model
    }

    /**
     * Evaluates the date of birth first and records its outcome in the flags below. The e-mail
     * step then overwrites title and positiveText with combined wording when both fields fail.
     * When the e-mail is valid, the date's texts remain and enabled follows validDob alone.
     */
    fun validateEmailAndDob(context: Context, email: String, dob: String): DialogModel2 {
        val model = DialogModel2()
        var enabled = false
        model.message = context.getString(R.string.error_title_plz_correct)
        model.negativeText = context.getString(R.string.close)

        // Remember the date-of-birth outcome so the e-mail messages can mention it
        var emptyDob = false
        var invalidDob = false
        // Set when the regex rejects the shape; invalidDobFormDate is set when the date is in the
        // future, and invalidDob is true in both cases.
        var invalidDobForm = false
        var invalidDobFormDate = false
        var validDob = false

        if (dob.isEmpty()) {
            emptyDob = true
            model.title = context.getString(R.string.error_empty_dob)
            model.positiveText = context.getString(R.string.error_message_empty_dob)
            model.message = context.getString(R.string.error_title_invalid_dob)
        } else {
            if (!dobRegex.matches(dob)) {
                invalidDobForm = true
                invalidDob = true
                model.title = context.getString(R.string.error_invalid_dob)
                model.positiveText = context.getString(R.string.error_message_invalid_dob)
                model.message = context.getString(R.string.error_title_invalid_dob)
            } else {
                try {
                    val sdf = SimpleDateFormat("MM/dd/yyyy", Locale.getDefault())
                    val date = sdf.parse(dob)
                    val current = Calendar.getInstance()
                    val target = Calendar.getInstance()
                    target.timeInMillis = date!!.time
                    if (current.before(target)) {
                        invalidDobFormDate = true
                        invalidDob = true
                        model.title = context.getString(R.string.error_future_dob)
                        model.positiveText = context.getString(R.string.error_future_dob)
                        model.message = context.getString(R.string.error_title_invalid_dob)
                    } else {
                        validDob = true
                    }
                } catch (e: ParseException) {
                    e.printStackTrace()
                    validDob = true
                }
            }
        }

        if (email.isEmpty()) {
            model.title = context.getString(R.string.error_empty_email)
            // emptyDob is tested before invalidDob, and the else branch covers a valid date, so
            // each date outcome maps to exactly one e-mail message.
            when {
                emptyDob -> {
                    model.positiveText = context.getString(R.string.error_empty_email_and_missing_dob)
                    model.message = context.getString(R.string.error_title_please_correct)
                }
                // In this branch message is not reassigned and keeps the date heading set above.
                invalidDob -> {
                    if (invalidDobForm) {
                        model.positiveText = context.getString(R.string.error_empty_email_and_wrong_dob)
                    } else if (invalidDobFormDate) {
                        model.positiveText = context.getString(R.string.error_empty_email_and_future_dob)
                    }
                }
                else -> {
                    model.positiveText = context.getString(R.string.error_message_empty_email)
                    model.message = context.getString(R.string.error_title_empty_email)
                }
            }
        } else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            model.title = context.getString(R.string.error_invalid_email_message)
            when {
                // With an empty date, message keeps the date heading because only positiveText is
                // replaced here.
                emptyDob -> {
                    model.positiveText = context.getString(R.string.error_invalid_email_and_missing_dob)
                }
                invalidDob -> {
                    if (invalidDobForm) {
                        model.positiveText = context.getString(R.string.error_invalid_email_and_wrong_dob)
                    } else if (invalidDobFormDate) {
                        model.positiveText =
                            context.getString(R.string.error_invalid_email_and_future_dob)
                    }
                }
                else -> {
                    model.positiveText = context.getString(R.string.error_message_invaild_email)
                    model.message = context.getString(R.string.error_title_invalid_email)
                }
            }
        } else {
            // A valid e-mail leaves the date's title, body and heading untouched, so a date
            // failure still reaches the caller with enabled false.
            enabled = validDob
        }
        model.enabled = enabled
        return model
    }

    /**
     * Only emptiness is checked; a name made of spaces passes.
     */
    fun validatePatientFirstName(context: Context, patientFirstName: String): DialogModel2 {
        val model = DialogModel2()
        var enabled = false
        if (patientFirstName.isEmpty()) {
            model.title = context.getString(R.string.error_patient_first_name)
        } else {
            enabled = true
        }
        model.enabled = enabled
        return model
    }

    fun validatePatientLastName(context: Context, patientLastName: String): DialogModel2 {
        val model = DialogModel2()
        var enabled = false
        if (patientLastName.isEmpty()) {
            model.title = context.getString(R.string.error_patient_last_name)
        } else {
            enabled = true
        }
        model.enabled = enabled
        return model
    }

    /**
     * The comparison is exact and case-sensitive, and an empty confirmation is reported before any
     * mismatch.
     */
    fun validateConfirmPassword(
        context: Context,
        password: String,
        confPassword: String
    ): DialogModel2 {

        val model = DialogModel2()
        var enabled = false

        if (confPassword.isEmpty()) {
            model.title = context.getString(R.string.error_confirm_new_password)
        } else if (confPassword != password) {
            model.title = context.getString(R.string.error_make_sure_passwords_match)
        } else {
            enabled = true
        }

        model.enabled = enabled
        return model
    }

    /**
     * Unlike the chained validators, every field is checked independently. Each failure overwrites
     * title, positiveText and message and adds one to count, so with a single failure the dialog
     * shows that field's texts, and with several it shows the generic summary below.
     */
    fun validateRegistration(
        context: Context,
        email: String,
        dob: String,
        patientFirstName: String,
        patientLastName: String
    ): DialogModel2 {

        val model = DialogModel2()
        // Starts as true and is only ever cleared, so any single failing field disables the
        // result.
        var enabled = true
        var count = 0
        model.negativeText = context.getString(R.string.close)

        if (email.isEmpty()) {
            model.title = context.getString(R.string.error_empty_email)
            model.positiveText = context.getString(R.string.error_message_empty_email)
            model.message = context.getString(R.string.error_title_empty_email)
            enabled = false
            count += 1
        } else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            model.title = context.getString(R.string.error_invalid_email_message)
            model.positiveText = context.getString(R.string.error_message_invaild_email)
            model.message = context.getString(R.string.error_title_invalid_email)
            enabled = false
            count += 1
        }

        if (dob.isEmpty()) {
            model.title = context.getString(R.string.error_empty_dob)
            model.positiveText = context.getString(R.string.error_message_empty_dob)
            model.message = context.getString(R.string.error_title_invalid_dob)
            enabled = false
            count += 1
        } else if (!dobRegex.matches(dob)) {
            model.title = context.getString(R.string.error_invalid_dob)
            model.positiveText = context.getString(R.string.error_message_invalid_dob)
            model.message = context.getString(R.string.error_title_invalid_dob)
            enabled = false
            count += 1
        } else {
            try {
                val sdf = SimpleDateFormat("MM/dd/yyyy")
                val date = sdf.parse(dob)
                val current = Calendar.getInstance()
                val target = Calendar.getInstance()
                target.timeInMillis = date!!.time
                // A future date counts as one failure, the same as an empty or malformed one; a
                // parse error adds nothing to count.
                if (current.before(target)) {
                    model.title = context.getString(R.string.error_future_dob)
                    model.positiveText = context.getString(R.string.error_future_dob)
                    model.message = context.getString(R.string.error_title_invalid_dob)
                    enabled = false
                    count += 1
                }
            } catch (e: ParseException) {
                e.printStackTrace()
            }

        }

        // Name checks come last, so when they fail alongside others their texts are what a
        // single-failure path would show, but count still rises for the summary.
        if (patientFirstName.isEmpty()) {
            model.title = context.getString(R.string.error_patient_first_name)
            model.positiveText = context.getString(R.string.error_message_invalid_firstname)
            model.message = context.getString(R.string.error_title_invalid_firstname)
            enabled = false
            count += 1
        }

        if (patientLastName.isEmpty()) {
            model.title = context.getString(R.string.error_patient_last_name)
            model.positiveText = context.getString(R.string.error_message_empty_lastname)
            model.message = context.getString(R.string.error_title_invalid_lastname)
            enabled = false
            count += 1
        }

        // Several failed fields are summarised in one generic dialog
        if (!enabled) {
            // The count is passed as a format argument. For example, an empty e-mail plus an empty
            // last name gives count 2 and a heading built from error_title_unlock_user with 2.
            model.message = if (count > 1) {
                context.getString(R.string.error_title_unlock_user, count)
            } else {
                model.message
            }
            // With exactly one failure the field-specific body is kept; it is only replaced by the
            // generic body when two or more fields failed.
            model.positiveText = if (count > 1) {
                context.getString(R.string.error_message_unlock_user)
            } else {
                model.positiveText
            }
            model.negativeText = context.getString(R.string.close)
        }

        model.enabled = enabled
        return model
    }

    /**
     * Returns true when the string has any character other than ASCII letters and digits,
     * including accented letters and spaces. The pattern is compiled again on every call.
     */
    fun hasSpecialCharacter(s: String): Boolean {
        val p = Pattern.compile("[^A-Za-z0-9]")
        val m = p.matcher(s)
        return m.find()
    }

}
