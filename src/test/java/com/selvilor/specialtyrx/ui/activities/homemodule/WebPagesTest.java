package com.selvilor.specialtyrx.ui.activities.homemodule;

import static com.selvilor.specialtyrx.ui.activities.CreateReminderActivityTest.next;
import static com.selvilor.specialtyrx.ui.activities.loginmodule.SignInTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.webkit.WebView;

import com.selvilor.specialtyrx.R;
import com.selvilor.specialtyrx.SpecialtyRxApp;
import com.selvilor.specialtyrx.ui.activities.CreateReminderActivity;
import com.selvilor.specialtyrx.ui.activities.WebBasedActivity;
import com.selvilor.specialtyrx.ui.activities.loginmodule.SignInTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.webview.ReminderJsBridge;
import app.webview.WebViewJsBridge;
import stubserver.StubServer;

/** The refill page opens with the app's parameters and bridges; its reminder call opens the reminder screen. */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

    @Test
    public void refillPageGetsBridgesAndItsReminderCallOpensCreateReminder() throws InterruptedException {
        new SignInTest().freshServer();
        StubServer.start().state().components().put("personlizeRefill", "refill");
        HomePageActivity home = signIn();
        shadowOf(SpecialtyRxApp.getInstance()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        SignInTest.await(() -> SpecialtyRxApp.getInstance().getUserSettings());
        home.findViewById(R.id.refillPrescriptions).performClick();
        Intent page = next(home, WebBasedActivity.class);
        WebBasedActivity web = Robolectric.buildActivity(WebBasedActivity.class, page).setup().get();

        WebView view = web.findViewById(R.id.webContainer);
        String loaded = shadowOf(view).getLastLoadedUrl();
        assertTrue(loaded, loaded.startsWith(page.getStringExtra("load_url")) && loaded.endsWith("&sc_apptype=mapp"));
        assertTrue(shadowOf(view).getJavascriptInterface("native") instanceof WebViewJsBridge);
        // Robolectric's WebView runs no script: call the bridge as the page's reminder button does
        ((ReminderJsBridge) shadowOf(view).getJavascriptInterface("reminder"))
                .setMedicationsReminderWithFrequency("2026-12-20", "Every Day");
        Intent reminder = next(web, CreateReminderActivity.class);
        assertTrue(reminder.getBooleanExtra("COMING_FROM_CONFIRMATION", false));
        assertEquals("Every Day", reminder.getStringExtra("FREQUENCY"));
        Robolectric.buildActivity(CreateReminderActivity.class, reminder).setup();

        // with location off, the page's location call with an alert (on the bridge's thread) prompts to turn it on
        LocationManager locations = (LocationManager) web.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        Dialog before = ShadowDialog.getLatestDialog();
        Thread bridgeThread = new Thread(() -> ((WebViewJsBridge) shadowOf(view).getJavascriptInterface("native")).getCurrentLocation(true));
        bridgeThread.start();
        bridgeThread.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
    }
}
