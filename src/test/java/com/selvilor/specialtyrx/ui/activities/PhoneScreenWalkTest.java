package com.selvilor.specialtyrx.ui.activities;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.selvilor.specialtyrx.R;
import com.selvilor.specialtyrx.data.dao.AppDataStore;
import com.selvilor.specialtyrx.mvvm.MFAUnlockResetFlowActivity;
import com.selvilor.specialtyrx.services.CheckTargetFlagService;
import com.selvilor.specialtyrx.ui.activities.homemodule.HomePageActivity;
import com.selvilor.specialtyrx.ui.activities.loginmodule.MFALoginActivity;
import com.selvilor.specialtyrx.ui.activities.registration.NewRegistrationActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubserver.StubServer;

/**
 * The screens within three touches of the start, on a phone of 360 x 740 dp: every control and
 * every text is drawn with a size, lies on the screen (or in a list or scroll view that reaches it),
 * and a touch at its centre reaches it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp")
public class PhoneScreenWalkTest {
    @Test
    public void screensFromTheStartFitThePhoneAndTakeTouches() {
        StubServer.start();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        HomePageActivity guest = Robolectric.buildActivity(HomePageActivity.class, launch).setup().get();
        MFALoginActivity login = touch(fits(guest), guest.findViewById(R.id.sign_in_layout), MFALoginActivity.class);
        fits(touch(fits(login), login.findViewById(R.id.txt_create_account), NewRegistrationActivity.class));
        fits(touch(login, login.findViewById(R.id.login_forgot_password), MFAUnlockResetFlowActivity.class));

        HomePageActivity home = fits(Screens.signedInHome());
        // the server chooses the app's own store locator, as in the store tests
        StubServer.start().state().flags().put("showNewStoreLocator", "false");
        Robolectric.buildService(CheckTargetFlagService.class).create().startCommand(0, 1);
        Screens.await(() -> "false".equals(AppDataStore.getInstance().getString("key_show_new_storelocator")));
        tap(home, home.findViewById(R.id.action_nav));
        ListView menu = fits(home).findViewById(R.id.navigation_drawer_list);
        fits(touch(home, menu.getChildAt(1), FindStoreActivity.class)); // the first entry under the greeting

        ViewPrescriptionsActivity list = touch(home, home.findViewById(R.id.refillPrescriptions), ViewPrescriptionsActivity.class);
        assertTrue(Screens.await(() -> list.prescriptionResponse != null));
        fits(touch(fits(list), list.refillButton, PatientInformationActivity.class));
    }

    /** Touches the view's centre as a finger does, and sets up the screen that the touch started. */
    private static <T extends Activity> T touch(Activity screen, View target, Class<T> next) {
        tap(screen, target);
        return Screens.started(screen, next);
    }

    private static void tap(Activity screen, View target) {
        target.requestRectangleOnScreen(new Rect(0, 0, target.getWidth(), target.getHeight()), true);
        shadowOf(Looper.getMainLooper()).idle();
        int[] at = new int[2];
        target.getLocationInWindow(at);
        float x = at[0] + target.getWidth() / 2f;
        float y = at[1] + target.getHeight() / 2f;
        View window = screen.getWindow().getDecorView();
        long now = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // a second of frames: a list's tap ends after its pressed state, a drawer slides in as it is drawn
        Canvas canvas = new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888));
        for (int frame = 0; frame < 40; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            window.draw(canvas);
        }
    }

    /** Checks each visible control and text of the screen, and returns the screen. */
    private static <T extends Activity> T fits(T screen) {
        shadowOf(Looper.getMainLooper()).idle();
        View window = screen.getWindow().getDecorView();
        check(window, window.getWidth(), window.getHeight(), false);
        return screen;
    }

    private static void check(View view, int width, int height, boolean scrolls) {
        if (view.getVisibility() != View.VISIBLE || view instanceof WebView) return; // Robolectric lays no WebView out
        boolean control = view.hasOnClickListeners() || view instanceof TextView && ((TextView) view).length() > 0;
        if (control) {
            int[] at = new int[2];
            view.getLocationOnScreen(at);
            String name = view + (view instanceof TextView ? " '" + ((TextView) view).getText() + "'" : "");
            assertTrue(name + " has no size", view.getWidth() > 0 && view.getHeight() > 0);
            assertTrue(name + " is off the screen", at[0] >= 0 && at[0] + view.getWidth() <= width
                    && (scrolls || at[1] >= 0 && at[1] + view.getHeight() <= height));
        }
        if (view instanceof ViewGroup) {
            boolean inner = scrolls || view instanceof ScrollView || view instanceof AbsListView;
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                check(((ViewGroup) view).getChildAt(i), width, height, inner);
            }
        }
    }
}

