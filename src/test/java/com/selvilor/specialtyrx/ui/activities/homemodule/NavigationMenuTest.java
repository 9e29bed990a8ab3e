package com.selvilor.specialtyrx.ui.activities.homemodule;

import static com.selvilor.specialtyrx.ui.activities.CreateReminderActivityTest.next;
import static com.selvilor.specialtyrx.ui.activities.loginmodule.SignInTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.selvilor.specialtyrx.R;
import com.selvilor.specialtyrx.SpecialtyRxApp;
import com.selvilor.specialtyrx.data.dao.AppDataStore;
import com.selvilor.specialtyrx.ui.activities.BaseMenuActivity;
import com.selvilor.specialtyrx.ui.activities.ManageAccountActivity;
import com.selvilor.specialtyrx.ui.activities.ManageRemindersActivity;
import com.selvilor.specialtyrx.ui.activities.StaticContentViewActivity;
import com.selvilor.specialtyrx.ui.activities.TermsAndPrivacyActivity;
import com.selvilor.specialtyrx.ui.activities.ViewPrescriptionsActivity;
import com.selvilor.specialtyrx.ui.activities.WebBasedActivity;
import com.selvilor.specialtyrx.ui.activities.loginmodule.MFALoginActivity;
import com.selvilor.specialtyrx.ui.activities.loginmodule.SignInTest;
import com.selvilor.specialtyrx.ui.fragments.NavigationDrawerFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The side menu and its static pages: the menu from home, its entries, the account screen's links. */
@RunWith(RobolectricTestRunner.class)
public class NavigationMenuTest {
    @Before
    public void freshServer() {
        new SignInTest().freshServer();
    }

    /** Opens the menu from the toolbar's menu button and taps the entry with this title. */
    public static void tapMenuEntry(Activity screen, int title) {
        shadowOf(Looper.getMainLooper()).idle();
        Toolbar toolbar = screen.findViewById(R.id.toolbar); // screens without one have the window's action bar
        Menu menu = toolbar != null ? toolbar.getMenu() : shadowOf(screen).getOptionsMenu();
        menu.findItem(R.id.action_nav).getActionView().performClick();
        // no frames are drawn, so the slide is ended here; the app's onDrawerOpened refreshes the entries
        DrawerLayout drawer = BaseMenuActivity.getDrawerLayout((BaseMenuActivity) screen);
        drawer.closeDrawer(Gravity.RIGHT, false);
        drawer.openDrawer(Gravity.RIGHT, false);
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = screen.findViewById(R.id.navigation_drawer_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView text = row.findViewById(R.id.nav_item_text);
            if (text != null && screen.getString(title).contentEquals(text.getText())) {
                list.performItemClick(row, i, i);
                return;
            }
        }
        throw new AssertionError("no menu entry " + screen.getString(title));
    }

    @Test
    public void menuEntriesOpenTheirScreensAndSignOut() throws InterruptedException {
        HomePageActivity home = signIn();
        // once the balance has loaded, the menu offers Account Balance, which opens the payments page
        SignInTest.await(() -> SpecialtyRxApp.getInstance().getUserSettings() != null && "125.50".equals(
                ((TextView) home.findViewById(R.id.account_balance_amount)).getText().toString()) ? "" : null);
        tapMenuEntry(home, R.string.account_balance_text);
        assertEquals(home.getString(R.string.payment_page_name), next(home, WebBasedActivity.class).getStringExtra("page_name"));
        ListView menu = home.findViewById(R.id.navigation_drawer_list);
        assertEquals("Jane!", ((TextView) menu.getAdapter().getView(0, null, menu).findViewById(R.id.fname)).getText().toString());
        tapMenuEntry(home, R.string.my_reminders_title);
        next(home, ManageRemindersActivity.class);

        tapMenuEntry(home, R.string.my_account_title);
        ManageAccountActivity account = Robolectric.buildActivity(ManageAccountActivity.class,
                next(home, ManageAccountActivity.class)).setup().get();
        assertEquals("Hi, Jane", ((TextView) account.findViewById(R.id.welcome_edittext)).getText().toString());
        account.findViewById(R.id.manage_reminders_edittext).performClick();
        next(account, ManageRemindersActivity.class);
        shadowOf(SpecialtyRxApp.getInstance()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        account.findViewById(R.id.manage_prescriptions_edittext).performClick(); // no personlizeRefill page: the app's list
        assertEquals(2, next(account, ViewPrescriptionsActivity.class).getIntExtra("extra_flow_type", 0));

        tapMenuEntry(home, R.string.about);
        StaticContentViewActivity about = Robolectric.buildActivity(StaticContentViewActivity.class,
                next(home, StaticContentViewActivity.class)).setup().get();
        assertEquals("Version 2.82", ((TextView) about.findViewById(R.id.tvAppVer)).getText().toString());

        tapMenuEntry(home, R.string.terms_and_privacy);
        TermsAndPrivacyActivity terms = Robolectric.buildActivity(TermsAndPrivacyActivity.class,
                next(home, TermsAndPrivacyActivity.class)).setup().get();
        assertEquals("Version 2.82", ((TextView) terms.findViewById(R.id.versionTxt)).getText().toString());
        terms.findViewById(R.id.termsBtn).performClick();
        Intent page = shadowOf(terms).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals(terms.termsUrl, page.getDataString());

        shadowOf(Looper.getMainLooper()).idle();
        home.findViewById(R.id.sign_out_button).performClick();
        assertNotNull(next(home, HomePageActivity.class));
        assertFalse(AppDataStore.getInstance().isLoggedIn());
        // signed out, the prescriptions and account entries are locked, and no other entry
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (!(menu.getAdapter().getItem(i) instanceof NavigationDrawerFragment.NavigationDrawerItem)) continue; // the footer
            NavigationDrawerFragment.NavigationDrawerItem entry = (NavigationDrawerFragment.NavigationDrawerItem) menu.getAdapter().getItem(i);
            int title = entry.getTitleResId();
            assertEquals(home.getString(title), title == R.string.my_prescription_title || title == R.string.my_account_title,
                    entry.getLockIcon() != null);
        }
    }

    @Test
    public void aboutFromTheMenuOfAnotherStaticPageShowsTheVersion() {
        StaticContentViewActivity page = Robolectric.buildActivity(StaticContentViewActivity.class,
                new Intent(SpecialtyRxApp.getInstance(), StaticContentViewActivity.class)
                        .putExtra("static_content_layout_id", R.layout.activity_privacy)
                        .putExtra("static_content_title_id", R.string.terms_and_privacy)).setup().get();
        tapMenuEntry(page, R.string.about);
        assertEquals("Version 2.82", ((TextView) page.findViewById(R.id.tvAppVer)).getText().toString());
    }

    @Test
    public void signedOutMenuOffersSignIn() {
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        tapMenuEntry(home, R.string.my_account_title);
        next(home, MFALoginActivity.class);
        ListView list = home.findViewById(R.id.navigation_drawer_list);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0); // the sign-in header
        next(home, MFALoginActivity.class);
    }
}
