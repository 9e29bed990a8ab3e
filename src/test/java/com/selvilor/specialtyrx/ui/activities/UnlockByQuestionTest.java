package com.selvilor.specialtyrx.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.selvilor.specialtyrx.R;
import com.selvilor.specialtyrx.ui.activities.loginmodule.MFALoginActivity;
import com.selvilor.specialtyrx.ui.activities.loginmodule.SignInTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/** Unlock a locked account by its challenge question (the XML flow). */
@RunWith(RobolectricTestRunner.class)
public class UnlockByQuestionTest {
    @Before
    public void freshServer() {
        new SignInTest().freshServer();
    }

    /** The locked account's sign-in, its lock dialog's unlock button, and the screen it opens. */
    private static UnlockResetFlowActivity openUnlock() {
        MFALoginActivity login = SignInTest.openSignIn();
        SignInTest.submit(login, "locked@example.com", "Locked#123");
        assertTrue(Screens.await(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.unlock_account_text) != null));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(login.getString(R.string.user_lock_error_title), ((TextView) dialog.findViewById(R.id.title_error)).getText().toString());
        dialog.findViewById(R.id.unlock_account_text).performClick();
        Intent started = shadowOf(login).getNextStartedActivity();
        assertEquals(UnlockResetFlowActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(UnlockResetFlowActivity.class, started).setup().get();
    }

    private static void type(UnlockResetFlowActivity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** Fills the identity step for the locked account under the given last name. */
    private static void identify(UnlockResetFlowActivity unlock, String lastName) {
        type(unlock, R.id.first_name, "Lucy");
        type(unlock, R.id.last_name, lastName);
        type(unlock, R.id.email_address, "locked@example.com");
        type(unlock, R.id.date_of_birth, "01/05/1990");
    }

    @Test
    public void lockedAccountAnswersItsQuestionAndSetsANewPassword() {
        UnlockResetFlowActivity unlock = openUnlock();
        identify(unlock, "Park");
        unlock.findViewById(R.id.continueButton).performClick();
        Spinner questions = unlock.findViewById(R.id.challenge_question_spinner);
        assertTrue(Screens.await(() -> questions.getAdapter() != null));
        assertEquals(View.VISIBLE, unlock.findViewById(R.id.challenge_question_layout).getVisibility());

        questions.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle(); // the spinner reports its selection on the next frame
        type(unlock, R.id.answer_text, "wrong");
        unlock.findViewById(R.id.questionContinue).performClick();
        EditText answer = unlock.findViewById(R.id.answer_text);
        assertTrue(Screens.await(() -> unlock.getString(R.string.incorrect_answer).equals(String.valueOf(answer.getError()))));
        assertEquals(View.GONE, unlock.findViewById(R.id.errorBox).getVisibility());

        answer.setError(null);
        answer.setText("Civic");
        unlock.findViewById(R.id.hide_show_answer_button).performClick(); // the eye shows the typed answer
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, answer.getInputType());
        assertEquals(unlock.getString(R.string.secuity_eye_shown_message), unlock.findViewById(R.id.hide_show_answer_button).getContentDescription());
        unlock.findViewById(R.id.questionContinue).performClick();
        assertTrue(Screens.await(() -> unlock.findViewById(R.id.passwordLayout).getVisibility() == View.VISIBLE));

        type(unlock, R.id.create_password, "Unlocked#77");
        type(unlock, R.id.confirm_password, "Unlocked#77");
        unlock.findViewById(R.id.passwordContinue).performClick();
        Intent[] back = new Intent[1];
        assertTrue(Screens.await(() -> (back[0] = shadowOf(unlock).getNextStartedActivity()) != null));
        assertEquals(MFALoginActivity.class.getName(), back[0].getComponent().getClassName());
        assertTrue(back[0].getBooleanExtra("RESET", false));
        assertEquals("Unlocked#77", StubServer.start().state().account("locked@example.com").password);
        assertEquals(false, StubServer.start().state().account("locked@example.com").locked);
    }

    @Test
    public void refusedIdentityShowsMemberNotFound() {
        UnlockResetFlowActivity unlock = openUnlock();
        identify(unlock, "Other");
        unlock.findViewById(R.id.continueButton).performClick();
        TextView error = unlock.findViewById(R.id.error_text);
        assertTrue(Screens.await(() -> unlock.getString(R.string.member_not_found).equals(error.getText().toString())));
        assertEquals(View.VISIBLE, unlock.findViewById(R.id.errorBox).getVisibility());
    }
}
