package com.selvilor.specialtyrx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import androidx.lifecycle.ViewModelProvider;
import androidx.test.core.app.ApplicationProvider;

import com.selvilor.specialtyrx.ui.activities.homemodule.HomePageActivity;
import com.selvilor.specialtyrx.ui.activities.homemodule.HomePageViewModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.app.AlarmManager;
import android.content.Context;

import stubserver.StubServer;

/** The app starts as Android starts it and shows the guest dashboard. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void launcherShowsGuestDashboardFromTheInjectedGraph() {
        StubServer.start();
        SpecialtyRxApp app = ApplicationProvider.getApplicationContext();
        assertEquals(app, SpecialtyRxApp.getInstance());
        // initialize() set the adherence and target-flag alarms
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        assertEquals(2, org.robolectric.Shadows.shadowOf(alarms).getScheduledAlarms().size());

        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class, launch).setup().get();
        assertNotNull(new ViewModelProvider(home).get(HomePageViewModel.class));
        assertTrue(AppStart.visibleTexts(home).contains(home.getString(R.string.sign_in)));
        assertTrue(AppStart.visibleTexts(home).contains(home.getString(R.string.refill_prescriptions)));
    }
}
