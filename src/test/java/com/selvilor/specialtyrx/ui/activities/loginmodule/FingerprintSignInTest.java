package com.selvilor.specialtyrx.ui.activities.loginmodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.view.View;
import android.widget.ToggleButton;

import com.selvilor.specialtyrx.R;
import com.selvilor.specialtyrx.data.dao.AppDataStore;
import com.selvilor.specialtyrx.ui.activities.homemodule.HomePageActivity;
import com.selvilor.specialtyrx.ui.dialogs.FingerprintFailedDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;

import enrollment.EnrollmentUseCase;
import stubserver.State;
import stubserver.StubServer;

/** The device is enrolled at a password sign-in, then a fingerprint signs in; then such a user's sign-out. */
@RunWith(RobolectricTestRunner.class)
public class FingerprintSignInTest {
    private static final String DEVICE = "a1b2c3d4e5f60718"; // the Android ID SignInTest sets
    private ShadowFingerprintManager sensor;

    @Before
    public void setUp() {
        new SignInTest().freshServer();
        sensor = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(FingerprintManager.class));
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
    }

    private static DialogFragment dialog(MFALoginActivity login) {
        login.getFragmentManager().executePendingTransactions();
        return (DialogFragment) login.getFragmentManager().findFragmentByTag("myFragment");
    }

    private static State.Account jane() {
        return StubServer.start().state().account("jane@example.com");
    }

    /** Jane turns remember-me and the fingerprint switch on, accepts the enrol dialog and signs in with her password. */
    private static void enrolAtPasswordSignIn() throws InterruptedException {
        MFALoginActivity login = SignInTest.openSignIn();
        assertEquals(View.VISIBLE, login.findViewById(R.id.fingerprintLayout).getVisibility());
        login.findViewById(R.id.login_remember_me).performClick();
        login.findViewById(R.id.fingerprintToggle).performClick();
        dialog(login).getView().findViewById(R.id.enrollDeviceButton).performClick();
        assertTrue(((ToggleButton) login.findViewById(R.id.fingerprintToggle)).isChecked());
        SignInTest.submit(login, "jane@example.com", "Passw0rd!");
        SignInTest.await(() -> shadowOf(login).getNextStartedActivity());
        assertTrue(EnrollmentUseCase.Companion.isEnrolled());
        assertTrue(jane().enrolledDevices.contains(DEVICE));
    }

    @Test
    public void enrolledDeviceSignsInWithAFingerprintAndItsSignOutEndsTheToken() throws InterruptedException {
        enrolAtPasswordSignIn();
        String passwordToken = AppDataStore.getInstance().getToken();
        MFALoginActivity login = Robolectric.buildActivity(MFALoginActivity.class).setup().get();
        sensor.authenticationSucceeds();
        Intent home = SignInTest.await(() -> shadowOf(login).getNextStartedActivity());
        assertEquals(HomePageActivity.class.getName(), home.getComponent().getClassName());
        assertNotEquals(passwordToken, AppDataStore.getInstance().getToken());
        String token = AppDataStore.getInstance().getToken();
        assertEquals(jane(), StubServer.start().state().accountForToken(token));

        HomePageActivity signedIn = Robolectric.buildActivity(HomePageActivity.class, home).setup().get();
        signedIn.onSignOut();
        assertFalse(AppDataStore.getInstance().isLoggedIn());
        assertEquals(HomePageActivity.class.getName(), SignInTest.await(() -> shadowOf(signedIn).getNextStartedActivity()).getComponent().getClassName());
        assertNull(StubServer.start().state().accountForToken(token));
    }

    @Test
    public void failedFingerprintOrForgottenDeviceShowsTheFailedDialog() throws InterruptedException {
        enrolAtPasswordSignIn();
        MFALoginActivity login = Robolectric.buildActivity(MFALoginActivity.class).setup().get();
        sensor.authenticationFails();
        assertTrue(dialog(login) instanceof FingerprintFailedDialog);
        dialog(login).dismiss();

        jane().enrolledDevices.clear();
        sensor.authenticationSucceeds();
        SignInTest.await(() -> dialog(login) instanceof FingerprintFailedDialog ? "" : null);
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
