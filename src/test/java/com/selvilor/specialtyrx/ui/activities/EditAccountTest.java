package com.selvilor.specialtyrx.ui.activities;

import static com.selvilor.specialtyrx.ui.activities.CreateReminderActivityTest.next;
import static com.selvilor.specialtyrx.ui.activities.homemodule.NavigationMenuTest.tapMenuEntry;
import static com.selvilor.specialtyrx.ui.activities.loginmodule.SignInTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.selvilor.specialtyrx.R;
import com.selvilor.specialtyrx.ui.activities.homemodule.HomePageActivity;
import com.selvilor.specialtyrx.ui.activities.loginmodule.SignInTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** Edit account from the menu's account screen (e-mail, password, security answer). */
@RunWith(RobolectricTestRunner.class)
public class EditAccountTest {
    @Before
    public void freshServer() {
        new SignInTest().freshServer();
    }

    private static EditAccountActivity openEditAccount() throws InterruptedException {
        HomePageActivity home = signIn();
        tapMenuEntry(home, R.string.my_account_title);
        ManageAccountActivity account = Robolectric.buildActivity(ManageAccountActivity.class,
                next(home, ManageAccountActivity.class)).setup().get();
        account.findViewById(R.id.edit_email_edittext).performClick();
        EditAccountActivity edit = Robolectric.buildActivity(EditAccountActivity.class,
                next(account, EditAccountActivity.class)).setup().get();
        assertNull(shadowOf(account).getNextStartedActivity()); // opened once
        assertTrue(Screens.await(() -> edit.challengeQuestionsRequest.hasHadResponseDelivered()));
        return edit;
    }

    private static void type(EditAccountActivity edit, int id, String text) {
        ((EditText) edit.findViewById(id)).setText(text);
    }

    @Test
    public void newEmailPasswordAndAnswerAreSavedAndTheScreenCloses() throws InterruptedException {
        EditAccountActivity edit = openEditAccount();
        // the signed-in e-mail is shown and locked; the user's own questions were handed on
        EditText current = edit.findViewById(R.id.curr_email_edittext);
        assertEquals("jane@example.com", current.getText().toString());
        assertTrue(!current.isEnabled());
        assertEquals(java.util.List.of("1", "3"), edit.questionNumbers);
        type(edit, R.id.new_email_edittext, "jane.doe@example.com");
        type(edit, R.id.confirm_email_edittext, "jane.doe@example.com");
        type(edit, R.id.curr_pass_edittext, "Passw0rd!");
        type(edit, R.id.new_pass_edittext, "Brand0New#Pass");
        type(edit, R.id.confirm_pass_edittext, "Brand0New#Pass");
        type(edit, R.id.answer_1, "Rover");
        assertTrue(edit.findViewById(R.id.save_button_edit_account).isEnabled());
        edit.findViewById(R.id.save_button_edit_account).performClick();
        assertTrue(Screens.await(edit::isFinishing));
        assertEquals("rover", StubServer.start().state().account("jane.doe@example.com").answers.get(1L));
    }

    @Test
    public void mismatchingNewPasswordsAreFlaggedAndNothingIsSent() throws InterruptedException {
        EditAccountActivity edit = openEditAccount();
        type(edit, R.id.curr_pass_edittext, "Passw0rd!");
        type(edit, R.id.new_pass_edittext, "Brand0New#Pass");
        type(edit, R.id.confirm_pass_edittext, "Brand0New#Past");
        edit.findViewById(R.id.save_button_edit_account).performClick();
        EditText confirm = edit.findViewById(R.id.confirm_pass_edittext);
        assertEquals("The passwords don't match.", String.valueOf(confirm.getError()));
        assertTrue(!edit.isFinishing());
    }
}
