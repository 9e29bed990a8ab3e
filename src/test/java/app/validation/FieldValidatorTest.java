package app.validation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import androidx.test.core.app.ApplicationProvider;

import com.selvilor.specialtyrx.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FieldValidatorTest {

    private final Context context = ApplicationProvider.getApplicationContext();

    private void assertRejected(String password, int messageRes) {
        DialogModel2 model = FieldValidator.INSTANCE.validatePassword(context, password, "pat@example.com");
        assertFalse(password, model.getEnabled());
        assertEquals(password, context.getString(messageRes), model.getTitle());
    }

    /** The new password of the reset flow is checked rule by rule, first failure wins. */
    @Test
    public void passwordRulesRejectInOrderAndAcceptAStrongPassword() {
        assertRejected("", R.string.error_plz_enter_password);
        assertRejected("Abcdefgh 12", R.string.error_password_space);
        assertRejected("Acme12345xyz", R.string.error_password_cvs_specialty);
        assertRejected("Xpat@example.com1", R.string.error_password_email_included);
        assertRejected("abcdefgh12", R.string.error_password_unsatisfactory);
        assertRejected("Abcdefgh12~", R.string.error_password_special_chars);
        assertTrue(FieldValidator.INSTANCE.validatePassword(context, "Abcdefgh12!", "pat@example.com").getEnabled());
    }

    /** The date of birth must be MM/dd/yyyy and not in the future. */
    @Test
    public void dateOfBirthRejectsEmptyMalformedAndFutureDates() {
        assertEquals(context.getString(R.string.error_empty_dob), FieldValidator.INSTANCE.validateDob(context, "").getTitle());
        assertEquals(context.getString(R.string.error_invalid_dob), FieldValidator.INSTANCE.validateDob(context, "13/01/1990").getTitle());
        assertEquals(context.getString(R.string.error_future_dob), FieldValidator.INSTANCE.validateDob(context, "01/01/2999").getTitle());
        assertTrue(FieldValidator.INSTANCE.validateDob(context, "01/31/1980").getEnabled());
    }
}
