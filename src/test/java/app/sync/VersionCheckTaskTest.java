package app.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;

import com.selvilor.specialtyrx.SpecialtyRxApp;
import com.selvilor.specialtyrx.ui.activities.homemodule.HomePageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import stubserver.StubServer;

/** Home fetches the app's config; the server's release decides the upgrade or maintenance dialog. */
@RunWith(RobolectricTestRunner.class)
public class VersionCheckTaskTest {
    private AlertDialog startHomeWith(String version, String type, boolean maintenance) throws Exception {
        StubServer.stop();
        Map<String, String> release = StubServer.start().state().release();
        release.put("appVersion", version);
        release.put("type", type);
        release.put("scheduleEnabled", String.valueOf(maintenance));
        release.put("scheduleMessage", "Down for maintenance");
        Robolectric.buildActivity(HomePageActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        for (int i = 0; i < 100 && ShadowAlertDialog.getLatestDialog() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(SpecialtyRxApp.getInstance().getUserSettings());
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    @Test
    public void newerMandatoryReleaseAsksToUpgradeAndCannotBeDismissed() throws Exception {
        AlertDialog dialog = startHomeWith("300", "MANDATORY", false);
        assertTrue(dialog.isShowing());
        assertEquals("Upgrade Now", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertFalse(shadowOf(dialog).isCancelable());
    }

    @Test
    public void maintenanceScheduleComesBeforeAnyUpgrade() throws Exception {
        AlertDialog dialog = startHomeWith("300", "MANDATORY", true);
        assertEquals("Down for maintenance",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void withNoNetworkTheCheckSaysSoAndEndsOnceOnTheUiThread() throws Exception {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf((ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        List<Thread> ended = new CopyOnWriteArrayList<>();
        VersionCheckTask task = new VersionCheckTask(screen, false);
        task.setListener(pending -> ended.add(Thread.currentThread()));
        task.execute();
        for (int i = 0; i < 100 && ended.isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("No network available", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of(Looper.getMainLooper().getThread()), ended);
    }

    /** Runs a check on a plain screen; the lists its listener was told, once it was told. */
    private static List<List<?>> check(Activity screen) throws Exception {
        List<List<?>> told = new CopyOnWriteArrayList<>();
        VersionCheckTask task = new VersionCheckTask(screen, false);
        task.setListener(pending -> told.add(pending));
        task.execute();
        for (int i = 0; i < 100 && told.isEmpty() && ShadowAlertDialog.getLatestDialog() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return told;
    }

    @Test
    public void aFailedConfigRequestEndsTheCheckOnce() throws Exception {
        StubServer.stop(); // nothing answers the request
        List<List<?>> told = check(Robolectric.buildActivity(Activity.class).setup().get());
        assertEquals(1, told.size());
    }

    @Test
    public void cancelledOptionalUpgradeEndsTheCheckOnce() throws Exception {
        StubServer.stop();
        Map<String, String> release = StubServer.start().state().release();
        release.put("appVersion", "300");
        release.put("type", "OPTIONAL");
        List<List<?>> told = check(Robolectric.buildActivity(Activity.class).setup().get());
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, told.size());
    }
}
