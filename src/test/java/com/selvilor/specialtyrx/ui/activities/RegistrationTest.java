package com.selvilor.specialtyrx.ui.activities;

import static com.selvilor.specialtyrx.ui.activities.CreateReminderActivityTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selvilor.specialtyrx.R;
import com.selvilor.specialtyrx.SpecialtyRxApp;
import com.selvilor.specialtyrx.ui.activities.loginmodule.MFALoginActivity;
import com.selvilor.specialtyrx.ui.activities.registration.NewConfirmIdentityActivity;
import com.selvilor.specialtyrx.ui.activities.registration.NewRegistrationActivity;

import java.time.Duration;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.State;
import stubserver.StubServer;

/** Registration from the sign-in screen's create-account entry. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {
    @Before
    public void freshServer() {
        StubServer.stop();
        StubServer.start();
        // a device has an Android id; Robolectric's has none
        android.provider.Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
    }

    private static NewRegistrationActivity openRegistration() {
        MFALoginActivity login = Robolectric.buildActivity(MFALoginActivity.class).setup().get();
        login.findViewById(R.id.txt_create_account).performClick();
        return Robolectric.buildActivity(NewRegistrationActivity.class,
                next(login, NewRegistrationActivity.class)).setup().get();
    }

    private static void fillForm(NewRegistrationActivity form, String email) {
        form.findViewById(R.id.radioButtonPatient).performClick();
        form.findViewById(R.id.checkBoxFemale).performClick();
        String[][] fields = {{"editPatientFirstName", "Nora"}, {"editPatientLastName", "Quinn"},
                {"editEmailAddress", email}, {"editDateOfBirth", "03/15/1985"}, {"editHomeAddress", "9 Oak St"},
                {"editHomeCity", "Salem"}, {"editZipAddress", "01970"}, {"patient_phone", "9785550123"}};
        for (String[] f : fields) {
            ((EditText) form.findViewById(form.getResources().getIdentifier(f[0], "id", form.getPackageName()))).setText(f[1]);
        }
        ((Spinner) form.findViewById(R.id.state_spinner)).setSelection(1);
        Screens.await(() -> form.selectedStateIndex == 1);
        // row 0 is the hint; the first real state can be picked and sends its code
        assertEquals("Alabama", ((Spinner) form.findViewById(R.id.state_spinner)).getSelectedItem());
        assertEquals("AL", form.stateCodes[form.selectedStateIndex]);
        form.findViewById(R.id.continueRegistration).performClick();
    }

    /** Picks the server's right choice for each question on the quiz screen. */
    private static void answerQuiz(NewConfirmIdentityActivity confirm, Map<String, String> right) {
        RecyclerView list = confirm.findViewById(R.id.confirm_identity_demeographic_question_list);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // lets the next frame lay the list out
        assertEquals(list.getAdapter().getItemCount(), list.getChildCount());
        for (int i = 0; i < list.getChildCount(); i++) {
            View item = list.getChildAt(i);
            String question = String.valueOf(item.findViewById(R.id.rl_ln_questions_layout).getTag());
            ViewGroup choices = (RadioGroup) item.findViewById(R.id.choices_radio_group);
            for (int j = 0; j < choices.getChildCount(); j++) {
                if (String.valueOf(choices.getChildAt(j).getTag()).equals(right.get(question))) choices.getChildAt(j).performClick();
            }
        }
        confirm.findViewById(R.id.confirm_identity).performClick();
    }

    /** The account step: a password and two questions picked on the question screen, with their answers. */
    private static void fillAccount(NewManageAccountActivity account) {
        ((EditText) account.findViewById(R.id.new_pass_edittext)).setText("Fresh#Pass42");
        ((EditText) account.findViewById(R.id.confirm_pass_edittext)).setText("Fresh#Pass42");
        int[][] questions = {{R.id.security_question_1, R.id.answer_1}, {R.id.security_question_2, R.id.answer_2}};
        for (int[] q : questions) {
            account.findViewById(q[0]).performClick();
            android.content.Intent asked = next(account, SecurityQuestionActivity.class);
            SecurityQuestionActivity picker = Robolectric.buildActivity(SecurityQuestionActivity.class, asked).setup().get();
            assertTrue(Screens.await(() -> picker.adapter.getCount() > 0));
            ((android.widget.ListView) picker.findViewById(R.id.security_question_list)).performItemClick(null, 0, 0);
            shadowOf(account).receiveResult(asked, android.app.Activity.RESULT_OK, shadowOf(picker).getResultIntent());
            ((EditText) account.findViewById(q[1])).setText("Answer " + q[0]);
        }
        account.findViewById(R.id.create_account_button).performClick();
    }

    @Test
    public void newPatientConfirmsIdentityByRxNumberAndQuiz() {
        NewRegistrationActivity form = openRegistration();
        form.findViewById(R.id.eye_button).performClick(); // the eye shows the date of birth
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, ((EditText) form.findViewById(R.id.editDateOfBirth)).getInputType());
        fillForm(form, "nora@example.com");
        NewConfirmIdentityActivity confirm = Robolectric.buildActivity(NewConfirmIdentityActivity.class,
                next(form, NewConfirmIdentityActivity.class)).setup().get();

        ((EditText) confirm.findViewById(R.id.rx_number)).setText("4519001");
        confirm.findViewById(R.id.rx_continue).performClick();
        assertTrue(Screens.await(() -> confirm.findViewById(R.id.confirm_identity) != null));
        State.Registration registration = StubServer.start().state().registration("nora@example.com");
        answerQuiz(confirm, registration.rightChoices);
        android.content.Intent account = next(confirm, NewManageAccountActivity.class);
        assertEquals("nora@example.com", account.getStringExtra("patientEmailId"));
        assertTrue(registration.verified);

        // the account step creates the account, and the new person signs in with it
        NewManageAccountActivity step = Robolectric.buildActivity(NewManageAccountActivity.class, account).setup().get();
        fillAccount(step);
        MFALoginActivity login = Robolectric.buildActivity(MFALoginActivity.class, next(step, MFALoginActivity.class)).setup().get();
        assertEquals(2, StubServer.start().state().account("nora@example.com").answers.size());
        assertEquals("nora@example.com", ((EditText) login.findViewById(R.id.login_email)).getText().toString());
        ((EditText) login.findViewById(R.id.login_password)).setText("Fresh#Pass42");
        login.findViewById(R.id.email_sign_in_button).performClick();
        assertTrue(Screens.await(() -> SpecialtyRxApp.getInstance().getLoginResponse() != null));
    }

    @Test
    public void emptyFieldsExistingAccountEmptyRxNumberAndAFailedQuizAreRefused() {
        NewRegistrationActivity form = openRegistration();
        form.findViewById(R.id.continueRegistration).performClick();
        TextView firstNameError = form.findViewById(R.id.patient_fname_error);
        assertEquals(View.VISIBLE, firstNameError.getVisibility());
        assertEquals("Enter a first name.", firstNameError.getText().toString());
        fillForm(form, "jane@example.com");
        TextView error = form.findViewById(R.id.error_desc_text);
        String existing = form.getString(R.string.registration_existing_user_error);
        assertTrue(Screens.await(() -> existing.equals(error.getText().toString())));

        fillForm(form, "nora@example.com");
        NewConfirmIdentityActivity confirm = Robolectric.buildActivity(NewConfirmIdentityActivity.class,
                next(form, NewConfirmIdentityActivity.class)).setup().get();
        confirm.findViewById(R.id.rx_continue).performClick();
        assertEquals(confirm.getString(R.string.confirm_identity_rx_empty),
                ((TextView) confirm.findViewById(R.id.rx_error_text)).getText().toString());

        // wrong answers: the quiz's token does not pass, and the account step is refused with it
        ((EditText) confirm.findViewById(R.id.rx_number)).setText("4519001");
        confirm.findViewById(R.id.rx_continue).performClick();
        assertTrue(Screens.await(() -> confirm.findViewById(R.id.confirm_identity) != null));
        answerQuiz(confirm, Map.of("1", "12", "2", "22"));
        State.Registration registration = StubServer.start().state().registration("nora@example.com");
        assertTrue(Screens.await(() -> registration.failedQuizzes == 1));
        NewManageAccountActivity step = Robolectric.buildActivity(NewManageAccountActivity.class, new android.content.Intent()
                .putExtra("patientEmailId", "nora@example.com").putExtra("tokenId", confirm.tokenId)).setup().get();
        fillAccount(step);
        String refused = step.getString(R.string.registration_generic_error);
        assertTrue(Screens.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && Screens.texts(ShadowAlertDialog.getLatestAlertDialog()).contains(refused)));
        assertEquals(null, StubServer.start().state().account("nora@example.com"));
    }
}
