package com.selvilor.specialtyrx.ui.activities.loginmodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.selvilor.specialtyrx.R;
import com.selvilor.specialtyrx.SpecialtyRxApp;
import com.selvilor.specialtyrx.data.dao.AppDataStore;
import com.selvilor.specialtyrx.ui.activities.homemodule.HomePageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.function.Supplier;

import stubserver.StubServer;

/** Sign-in from the launcher's sign-in entry through the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    @Before
    public void freshServer() {
        StubServer.stop();
        StubServer.start();
        // a device always has an Android ID; Robolectric leaves it unset
        Settings.Secure.putString(ApplicationProvider.getApplicationContext().getContentResolver(),
                Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
    }

    private static ActivityController<HomePageActivity> launcherHome;

    /** The launcher, its sign-in entry, then the sign-in screen it starts. */
    public static MFALoginActivity openSignIn() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        launcherHome = Robolectric.buildActivity(HomePageActivity.class, launch).setup();
        HomePageActivity home = launcherHome.get();
        home.findViewById(R.id.sign_in_layout).performClick();
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(MFALoginActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(MFALoginActivity.class, started).setup().get();
    }

    public static void submit(MFALoginActivity login, String email, String password) {
        ((TextView) login.findViewById(R.id.login_email)).setText(email);
        ((TextView) login.findViewById(R.id.login_password)).setText(password);
        login.findViewById(R.id.email_sign_in_button).performClick();
    }

    public static <T> T await(Supplier<T> probe) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = probe.get();
            if (value != null) return value;
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }

    /** Signs jane in from the launcher and returns home as the sign-in leaves it. */
    public static HomePageActivity signIn() throws InterruptedException {
        MFALoginActivity login = openSignIn();
        submit(login, "jane@example.com", "Passw0rd!");
        Intent home = await(() -> shadowOf(login).getNextStartedActivity());
        assertEquals(HomePageActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(login.isFinishing());
        launcherHome.pause().stop().destroy(); // the new home clears the launcher's (CLEAR_TOP)
        return Robolectric.buildActivity(HomePageActivity.class, home).setup().get();
    }

    @Test
    public void passwordSignInShowsSignedInHome() throws InterruptedException {
        HomePageActivity home = signIn();
        assertTrue(AppDataStore.getInstance().isLoggedIn());
        assertNotNull(StubServer.start().state().accountForToken(AppDataStore.getInstance().getToken()));
        assertTrue(SpecialtyRxApp.getInstance().isSessionActive());
        assertEquals(View.GONE, home.findViewById(R.id.sign_in_layout).getVisibility());
    }

    @Test
    public void emptyFieldsAndWrongPasswordShowTheAppsError() throws InterruptedException {
        MFALoginActivity login = openSignIn();
        submit(login, "", "Passw0rd!");
        assertDialog(login.getString(R.string.login_error_empty_email));
        submit(login, "jane@example.com", "");
        assertDialog(login.getString(R.string.login_error_empty_password));
        submit(login, "jane@example.com", "wrong");
        String invalid = login.getString(R.string.login_error_invalid_credentials);
        await(() -> invalid.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())) ? "" : null);
        assertEquals(null, shadowOf(login).getNextStartedActivity());
    }

    private static void assertDialog(String message) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(message, shadowOf(dialog).getMessage().toString());
        dialog.dismiss();
    }
}
