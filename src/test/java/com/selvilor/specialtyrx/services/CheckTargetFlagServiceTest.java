package com.selvilor.specialtyrx.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import com.selvilor.specialtyrx.SpecialtyRxApp;
import com.selvilor.specialtyrx.data.dao.AppDataStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import stubserver.StubServer;

/** The daily alarm that SpecialtyRxApp sets starts the flag check, which stores the server's flags. */
@RunWith(RobolectricTestRunner.class)
public class CheckTargetFlagServiceTest {
    @Test
    public void dailyAlarmFetchesAndStoresTheServersFlags() throws Exception {
        StubServer.stop();
        StubServer.start().state().flags().put("showTargetStore", "true");
        SpecialtyRxApp app = ApplicationProvider.getApplicationContext();
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        Intent fired = null;
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (CheckTargetFlagService.class.getName().equals(intent.getComponent().getClassName())) {
                assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
                fired = intent;
            }
        }
        assertNotNull(fired);

        Robolectric.buildService(CheckTargetFlagService.class, fired).create().startCommand(0, 1);
        SharedPreferences flags = app.getSharedPreferences("ShowTargetPrefs", Context.MODE_PRIVATE);
        for (int i = 0; i < 100 && flags.getString("target flag", null) == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("true", flags.getString("target flag", null));
        assertEquals("true", AppDataStore.getInstance().prefs.getString("key_show_new_storelocator", null));
        assertTrue(AppDataStore.getInstance().getBoolean("enable_FirstFill_Indicator", false));
    }
}
