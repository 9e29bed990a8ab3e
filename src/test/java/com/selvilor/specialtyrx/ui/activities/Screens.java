package com.selvilor.specialtyrx.ui.activities;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.view.ViewGroup;

import com.selvilor.specialtyrx.R;
import com.selvilor.specialtyrx.SpecialtyRxApp;
import com.selvilor.specialtyrx.data.dao.AppDataStore;
import com.selvilor.specialtyrx.services.CheckTargetFlagService;
import com.selvilor.specialtyrx.ui.activities.homemodule.HomePageActivity;
import com.selvilor.specialtyrx.ui.fragments.NavigationDrawerFragment;
import com.selvilor.specialtyrx.ui.activities.loginmodule.MFALoginActivity;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Test helpers: sign in, start from the signed-in home, and wait for background calls. */
final class Screens {
    private Screens() { }

    /** Idles the main looper until the condition holds (at most about 10 s). */
    static boolean await(BooleanSupplier condition) {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return true;
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return condition.getAsBoolean();
    }

    /** The texts of a dialog's views, joined. */
    static String texts(android.app.Dialog dialog) {
        StringBuilder out = new StringBuilder();
        collect(dialog.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void collect(android.view.View view, StringBuilder out) {
        if (view instanceof android.widget.TextView) out.append(((android.widget.TextView) view).getText()).append('\n');
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), out);
        }
    }

    /** Signs the patient in on the sign-in screen, as a user does. */
    static void signIn(String email, String password) {
        // a device has an Android id; Robolectric's has none
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        MFALoginActivity login = Robolectric.buildActivity(MFALoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_email)).setText(email);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        login.findViewById(R.id.email_sign_in_button).performClick();
        if (!await(() -> SpecialtyRxApp.getInstance().getLoginResponse() != null)) {
            throw new AssertionError("sign-in did not finish");
        }
        // the home screen the sign-in opened is not the subject of the tests
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) { }
    }

    /** The launcher's home with jane signed in and location allowed, as on a device where she agreed. */
    static HomePageActivity signedInHome() {
        // the config names no web refill flow, so the app's own prescription screens are taken
        stubserver.StubServer.start().state().components().remove("personlizeRefill");
        signIn("jane@example.com", "Passw0rd!");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        return Robolectric.buildActivity(HomePageActivity.class, launch).setup().get();
    }

    /** Sets up the screen that the last tap on {@code from} started, which must be of this type. */
    static <T extends Activity> T started(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        org.junit.Assert.assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Taps the side menu's entry with this title. */
    static void tapMenuEntry(Activity screen, int titleId) {
        ListView list = screen.findViewById(R.id.navigation_drawer_list);
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof NavigationDrawerFragment.NavigationDrawerItem
                    && ((NavigationDrawerFragment.NavigationDrawerItem) item).getTitleResId() == titleId) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no menu entry " + screen.getString(titleId));
    }

    /** The store locator, opened from the signed-in home's location entry or from the side menu. */
    static FindStoreActivity findStore(boolean fromSideMenu) {
        HomePageActivity home = signedInHome();
        // the server chooses the app's own locator, and the daily flag check stores that choice
        stubserver.StubServer.start().state().flags().put("showNewStoreLocator", "false");
        Robolectric.buildService(CheckTargetFlagService.class).create().startCommand(0, 1);
        await(() -> "false".equals(AppDataStore.getInstance().getString("key_show_new_storelocator")));
        if (fromSideMenu) tapMenuEntry(home, R.string.nav_menu_locator);
        else shadowOf(home).clickMenuItem(R.id.action_location);
        return started(home, FindStoreActivity.class);
    }

    /** From the signed-in home's refill tile: refill picked on the list, the questions screen it opens. */
    static PatientInformationActivity refillQuestions() {
        HomePageActivity home = signedInHome();
        home.findViewById(R.id.refillPrescriptions).performClick();
        ViewPrescriptionsActivity list = started(home, ViewPrescriptionsActivity.class);
        if (!await(() -> list.prescriptionResponse != null)) throw new AssertionError("no prescriptions");
        list.refillButton.performClick();
        return started(list, PatientInformationActivity.class);
    }

    /** Answers "no" to every question and goes on to the review step. */
    static ReviewOrderActivity reviewOrder(PatientInformationActivity info) {
        answerNo(info);
        info.findViewById(R.id.button_next).performClick();
        return started(info, ReviewOrderActivity.class);
    }

    static void answerNo(PatientInformationActivity info) {
        int[] no = {R.id.radio_no_physical_mental_changes, R.id.radio_no_insurance_changes, R.id.radio_no_dosage_change,
                R.id.radio_no_doses_left, R.id.radio_no_administering_issues, R.id.radio_no_request_contact};
        for (int id : no) ((RadioButton) info.findViewById(id)).setChecked(true);
        ViewGroup physicians = info.findViewById(R.id.question_physician_changes_wrapper);
        for (int i = 0; i < physicians.getChildCount(); i++) {
            ((RadioButton) physicians.getChildAt(i).findViewById(R.id.radio_no_physician_changes)).setChecked(true);
        }
    }
}
