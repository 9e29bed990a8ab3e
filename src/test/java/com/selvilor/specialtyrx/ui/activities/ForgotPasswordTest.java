package com.selvilor.specialtyrx.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.obvitro.android.sdk.mfacomponent.model.MFAUser;
import com.obvitro.android.sdk.mfacomponent.ui.MFAComponentActivity;
import com.selvilor.specialtyrx.R;
import com.selvilor.specialtyrx.mvvm.MFAUnlockResetFlowActivity;
import com.selvilor.specialtyrx.mvvm.ResetPasswordActivity;
import com.selvilor.specialtyrx.ui.activities.loginmodule.MFALoginActivity;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StubServer;

/** Forgot password (and unlock) by one-time code, from the sign-in screen's entry. */
@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordTest {
    @Before
    public void freshServer() {
        StubServer.stop();
        StubServer.start();
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
    }

    private static MFAUnlockResetFlowActivity openForgotPassword() {
        MFALoginActivity login = Robolectric.buildActivity(MFALoginActivity.class).setup().get();
        login.findViewById(R.id.login_forgot_password).performClick();
        Intent started = shadowOf(login).getNextStartedActivity();
        assertEquals(MFAUnlockResetFlowActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(MFAUnlockResetFlowActivity.class, started).setup().get();
    }

    private static void fill(Activity screen, int layout, String text) {
        ((TextInputLayout) screen.findViewById(layout)).getEditText().setText(text);
    }

    /** What the MFA component hands back once the user typed the code the server sent. */
    private static Intent componentResult(Intent shown) throws Exception {
        MFAUser user = shown.getParcelableExtra(MFAComponentActivity.EXTRA_ARG_MFA_USER);
        String key = user.getMfaOTPSessionKey();
        post("otp-generation", new JSONObject().put("mfaOTPSessionKey", key).put("communicationChannelType", "email"));
        String code = StubServer.start().state().lastOtpFor(key);
        JSONObject v = post("otp-validation", new JSONObject().put("mfaOTPSessionKey", key).put("otp", code));
        return new Intent().putExtra("EXTRA_MFA_TOKEN", v.getString("mfaToken"));
    }

    private static JSONObject post(String op, JSONObject body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(StubServer.start().baseUrl()
                + "/apims/user-security/v1/mfa/" + op).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    @Test
    public void forgotPasswordByCodeSetsTheNewPasswordAndReturnsToSignIn() throws Exception {
        MFAUnlockResetFlowActivity forgot = openForgotPassword();
        fill(forgot, R.id.il_email, "jane@example.com");
        fill(forgot, R.id.il_dob, "04/12/1980");
        forgot.findViewById(R.id.btn_continue).performClick();
        Intent[] shown = new Intent[1];
        assertTrue(Screens.await(() -> (shown[0] = shadowOf(forgot).getNextStartedActivity()) != null));
        assertEquals(MFAComponentActivity.class.getName(), shown[0].getComponent().getClassName());

        shadowOf(forgot).receiveResult(shown[0], Activity.RESULT_OK, componentResult(shown[0]));
        Intent[] reset = new Intent[1];
        assertTrue(Screens.await(() -> (reset[0] = shadowOf(forgot).getNextStartedActivity()) != null));
        assertEquals(ResetPasswordActivity.class.getName(), reset[0].getComponent().getClassName());

        ResetPasswordActivity resetScreen = Robolectric.buildActivity(ResetPasswordActivity.class, reset[0]).setup().get();
        fill(resetScreen, R.id.il_new_password, "Fresh#Pass42");
        fill(resetScreen, R.id.il_confirm_password, "Fresh#Pass42");
        resetScreen.findViewById(R.id.btn_save_password).performClick();
        assertTrue(Screens.await(() -> resetScreen.findViewById(R.id.btn_sign_in) != null));
        assertEquals("Fresh#Pass42", StubServer.start().state().account("jane@example.com").password);

        resetScreen.findViewById(R.id.btn_sign_in).performClick();
        Intent back = shadowOf(resetScreen).getNextStartedActivity();
        assertEquals(MFALoginActivity.class.getName(), back.getComponent().getClassName());
        assertTrue(back.getBooleanExtra("RESET", false));
    }

    @Test
    public void fieldChecksAndARefusedIdentityShowTheAppsDialogs() {
        MFAUnlockResetFlowActivity forgot = openForgotPassword();
        fill(forgot, R.id.il_email, "jane@example.com");
        forgot.findViewById(R.id.btn_continue).performClick();
        assertEquals(forgot.getString(R.string.error_empty_dob),
                ((TextInputLayout) forgot.findViewById(R.id.il_dob)).getError().toString());
        assertEquals(null, shadowOf(forgot).getNextStartedActivity());

        fill(forgot, R.id.il_dob, "01/01/1999");
        forgot.findViewById(R.id.btn_continue).performClick();
        assertTrue(Screens.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && Screens.texts(ShadowAlertDialog.getLatestAlertDialog()).contains("does not match our records")));
        assertEquals(null, shadowOf(forgot).getNextStartedActivity());

        // a locked account (7702) offers the unlock flow instead
        fill(forgot, R.id.il_email, "locked@example.com");
        fill(forgot, R.id.il_dob, "01/05/1990");
        forgot.findViewById(R.id.btn_continue).performClick();
        String locked = forgot.getString(R.string.user_lock_error_title);
        assertTrue(Screens.await(() -> Screens.texts(ShadowAlertDialog.getLatestAlertDialog()).contains(locked)));
        ShadowAlertDialog lockedDialog = shadowOf((android.app.AlertDialog) ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(locked, lockedDialog.getTitle().toString());
        assertEquals("Your account is locked after too many attempts. Unlock it to sign in again.", lockedDialog.getMessage().toString());
        ((android.app.AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Intent[] started = new Intent[1];
        assertTrue(Screens.await(() -> (started[0] = shadowOf(forgot).getNextStartedActivity()) != null));
        Intent unlock = started[0];
        assertEquals(MFAUnlockResetFlowActivity.class.getName(), unlock.getComponent().getClassName());
        assertTrue(unlock.getBooleanExtra("UNLOCK_ACCOUNT", false));
    }
}
