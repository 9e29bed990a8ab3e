package com.selvilor.specialtyrx.ui.activities.loginmodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.selvilor.specialtyrx.R;
import com.selvilor.specialtyrx.SpecialtyRxApp;
import com.selvilor.specialtyrx.data.dao.AppDataStore;
import com.selvilor.specialtyrx.ui.activities.ViewPrescriptionsActivity;
import com.selvilor.specialtyrx.ui.activities.homemodule.HomePageActivity;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Date;

import stubserver.StubServer;

import static com.selvilor.specialtyrx.ui.activities.loginmodule.SignInTest.await;
import static com.selvilor.specialtyrx.ui.activities.loginmodule.SignInTest.signIn;

/** Sign-out and token refresh, each after a sign-in from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {
    @Before
    public void freshServer() {
        new SignInTest().freshServer();
    }

    /** The home the app returns to once signed out: the sign-in entry shows again. */
    private static void assertSignedOutHome(Intent started) {
        assertNotNull(started);
        assertEquals(HomePageActivity.class.getName(), started.getComponent().getClassName());
        assertFalse(AppDataStore.getInstance().isLoggedIn());
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class, started).setup().get();
        assertEquals(View.VISIBLE, home.findViewById(R.id.sign_in_layout).getVisibility());
    }

    @Test
    public void signOutFromHomeMenuReturnsToSignedOutHome() throws InterruptedException {
        HomePageActivity home = signIn();
        // the launcher's home, destroyed by the sign-in, let its logout receiver go
        assertEquals(1, shadowOf(SpecialtyRxApp.getInstance()).getRegisteredReceivers().stream()
                .filter(w -> w.getIntentFilter().hasAction("logout")).count());
        home.onSignOut();
        assertSignedOutHome(await(() -> shadowOf(home).getNextStartedActivity()));
    }

    @Test
    public void sessionExpiredAnswerSignsOut() throws InterruptedException {
        signIn();
        AppDataStore.getInstance().setToken("retired-token"); // a token the server no longer knows: 3004
        Robolectric.buildActivity(ViewPrescriptionsActivity.class,
                new Intent(SpecialtyRxApp.getInstance(), ViewPrescriptionsActivity.class).putExtra("extra_flow_type", 2)).setup();
        assertSignedOutHome(await(() -> shadowOf(SpecialtyRxApp.getInstance()).getNextStartedActivity()));
    }

    @Test
    public void logoutAlarmAfterThirteenMinutesSignsOut() throws InterruptedException {
        signIn();
        SpecialtyRxApp app = SpecialtyRxApp.getInstance();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm logout = null;
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if ("com.selvilor.specialtyrx.broadcast.action.logout".equals(
                    shadowOf(alarm.operation).getSavedIntent().getAction())) {
                logout = alarm;
            }
        }
        assertNotNull(logout);
        alarms.fireAlarm(logout);
        assertSignedOutHome(await(() -> shadowOf(app).getNextStartedActivity()));
    }

    @Test
    public void refreshServiceGetsNewTokenAndStoresItsTime() throws InterruptedException {
        HomePageActivity home = signIn();
        String oldToken = AppDataStore.getInstance().getAccessToken();
        Date tenMinutesAgo = new Date(System.currentTimeMillis() - 10 * 60 * 1000L);
        AppDataStore.getInstance().putDate("key_token_timestamp", tenMinutesAgo);
        SpecialtyRxApp.getInstance().adherenceTracker.runRefresh();
        await(() -> AppDataStore.getInstance().getLastRefreshTime().after(tenMinutesAgo) ? "" : null);
        String newToken = AppDataStore.getInstance().getAccessToken();
        assertNotEquals(oldToken, newToken);
        assertNotNull(StubServer.start().state().accountForToken(newToken));
        assertNull(StubServer.start().state().accountForToken(oldToken));
        // the services' login token is the new one, also after home's resume writes its token back
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(home);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(home);
        assertEquals(newToken, AppDataStore.getInstance().getToken());
        ViewPrescriptionsActivity list = Robolectric.buildActivity(ViewPrescriptionsActivity.class,
                new Intent(SpecialtyRxApp.getInstance(), ViewPrescriptionsActivity.class).putExtra("extra_flow_type", 2)).setup().get();
        await(() -> list.prescriptionResponse);
    }
}
