package com.selvilor.specialtyrx.ui.activities;

import static com.selvilor.specialtyrx.ui.activities.CreateReminderActivityTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selvilor.specialtyrx.R;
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

import stubserver.State;
import stubserver.StubServer;

/** J20: registration from the sign-in screen's create-account entry. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {
    @Before
    public void freshServer() {
        StubServer.stop();
        StubServer.start();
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

    @Test
    public void newPatientConfirmsIdentityByRxNumberAndQuiz() {
        NewRegistrationActivity form = openRegistration();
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
    }

    @Test
    public void existingAccountAndEmptyRxNumberShowTheirMessages() {
        NewRegistrationActivity form = openRegistration();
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
    }
}
