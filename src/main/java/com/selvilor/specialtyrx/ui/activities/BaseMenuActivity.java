/*
 * Wraps each subclass's layout in a navigation drawer and manages the action bar buttons that open
 * it or go back. On the first setContentView the superclass places the layout, then
 * setupPancakeMenu moves it into the drawer's container and attaches a drawer toggle; later calls
 * only reset state. The nav, up and home flags change through setters that call
 * invalidateOptionsMenu, and onPrepareOptionsMenu then applies them to the menu items. The menu
 * button and the toggle both open or close the drawer and report a screen analytic. Granted
 * permissions are stored in the data store and forwarded to the drawer fragment, and each user
 * interaction asks the app to schedule logout.
 */
package com.selvilor.specialtyrx.ui.activities;

import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.core.app.ActivityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.selvilor.specialtyrx.R;
import com.selvilor.specialtyrx.SpecialtyRxApp;
import com.selvilor.specialtyrx.analytics.CVSAnalytics;
import com.selvilor.specialtyrx.data.dao.AppDataStore;
import com.selvilor.specialtyrx.ui.activities.homemodule.HomePageActivity;
import com.selvilor.specialtyrx.ui.fragments.NavigationDrawerFragment;
import com.selvilor.specialtyrx.utils.ActivityUtils;

public abstract class BaseMenuActivity extends BaseActivity implements NavigationDrawerFragment.NavigationDrawerCallbacks, ActivityCompat.OnRequestPermissionsResultCallback {
    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle actionBarDrawerToggle;
    private AppDataStore specialtyRxDao;
    private NavigationDrawerFragment mNavigationDrawerFragment;
    private boolean mUpEnabled = false;
    private boolean mHomeEnabled = false;
    private boolean mNavEnabled = false;
    private MenuItem openNavItem;

    /**
     * Static accessors let the anonymous listener and toggle below reach these private fields
     * through the outer instance.
     */
    public static DrawerLayout getDrawerLayout(BaseMenuActivity activity) {
        return activity.drawerLayout;
    }

    public static NavigationDrawerFragment getNavigationDrawerFragment(BaseMenuActivity activity) {
        return activity.mNavigationDrawerFragment;
    }

    public static boolean isUpEnabled(BaseMenuActivity activity) {
        return activity.mUpEnabled;
    }

    /**
     * Closes the drawer and returns focus to the menu button cached by onPrepareOptionsMenu.
     */
    public void closeNavMenu() {
        drawerLayout.closeDrawer(5);
        openNavItem.getActionView().requestFocus();
    }

    /**
     * Unlike closeNavMenu, this checks the cached item, so it does nothing before the menu has
     * first been prepared.
     */
    public void focusOnOpenNavDrawerLink() {
        if(openNavItem != null){
            openNavItem.getActionView().requestFocus();
        }
    }

    public ActionBarDrawerToggle getActionBarDrawerToggle() {
        return actionBarDrawerToggle;
    }



    /**
     * Looks up the platform's status bar height dimension by name; result stays 0 if the lookup
     * returns no id. Used as the top padding of the drawer's fragment container.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The store is used only in onRequestPermissionsResult to record granted permissions.
        specialtyRxDao = AppDataStore.getInstance();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.ios_nav_drawer_base, menu);
        // The nav item shows as an ImageButton action view, so clicks reach this listener, not
        // onOptionsItemSelected.
        ImageButton imageButton = (ImageButton) menu.findItem(R.id.action_nav).getActionView();
        imageButton.setImageResource(R.drawable.ic_menu);
        imageButton.setBackground(new ColorDrawable(Color.TRANSPARENT));
        imageButton.setContentDescription("Navigation menu");


        // Padding values are raw pixels, not dp, so the button's width changes with screen
        // density.
        imageButton.setPadding(45, 0, 45, 0);

        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same toggle logic as the drawer toggle's onOptionsItemSelected: only opening
                // moves focus to the drawer and sends the analytic.
                if(getDrawerLayout(BaseMenuActivity.this).isDrawerOpen(5)){
                    getDrawerLayout(BaseMenuActivity.this).closeDrawer(5);
                }
                else{
                    getDrawerLayout(BaseMenuActivity.this).openDrawer(5);
                    getDrawerLayout(BaseMenuActivity.this).requestFocus();
                    sendNavMenuOpenedScreenAnalytic();
                }

            }
        });


        return super.onCreateOptionsMenu(menu);
    }


    /**
     * Called by the drawer fragment after an item is chosen; drawerLayout is null until
     * setupPancakeMenu has run.
     */
    @Override
    public void onItemClicked() {
        if (drawerLayout != null) {
            drawerLayout.closeDrawers();
        }
    }

    @Override
    public void onSignOut() {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item != null) {
            // The toggle goes first: it claims home while up is disabled and always claims
            // action_nav, so the home check below only sees home when up is enabled.
            if (actionBarDrawerToggle.onOptionsItemSelected(item)) {
                return true;
            }

            if (item.getItemId() == android.R.id.home) {
                onBackPressed();
                return true;
            }

            // Opening the home page does not return true, so the item still goes to the
            // superclass.
            if (item.getItemId() == R.id.action_home) {
                ActivityUtils.openHomePage(this);
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Syncs the drawer indicator with the restored open or closed state once the activity has
        // finished creating.
        if (actionBarDrawerToggle != null) {
            actionBarDrawerToggle.syncState();
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem homeItem = menu.findItem(R.id.action_home);
        if (homeItem != null) {
            // Visibility comes from the flags; every setter calls invalidateOptionsMenu, so this
            // reruns after each change.
            homeItem.setVisible(mHomeEnabled);
        }

        MenuItem navItem = menu.findItem(R.id.action_nav);
        if (navItem != null) {
            navItem.setVisible(mNavEnabled);
        }

        if (navItem != null) {
            // Cached so closeNavMenu and focusOnOpenNavDrawerLink can move focus to the button's
            // action view.
            openNavItem = navItem;
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Entries are matched by index; denied permissions are not written, so any value stored
        // earlier is left as it was.
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                specialtyRxDao.setPermissionGranted(permissions[i], true);
            }
        }

        // Forward results to the navigation drawer fragment
        Fragment navFragment = getSupportFragmentManager().findFragmentById(R.id.navigation_drawer_fragment);
        if (navFragment != null && navFragment instanceof NavigationDrawerFragment) {
            navFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        // Runs on every touch or key event, so logout is scheduled again after each interaction.
        SpecialtyRxApp.getInstance().scheduleLogout();
    }

    public void refreshNavigationMenu() {
        // Looks the fragment up each time rather than using the reference cached in
        // setupPancakeMenu.
        NavigationDrawerFragment navFragment = (NavigationDrawerFragment) getSupportFragmentManager().findFragmentById(R.id.navigation_drawer_fragment);
        if (navFragment != null) {
            navFragment.refreshMenuState();
        }
    }

    public void sendNavMenuOpenedScreenAnalytic(){

        String screenName = "MN: Navigation Menu";

        CVSAnalytics trackScreen = CVSAnalytics.getInstance(this);
        trackScreen.trackScreen(screenName);
    }

    @Override
    public void setContentView(int layoutResID) {
        try {
            super.setContentView(layoutResID);
            // The drawer is built around the layout set by the first call; later calls, including
            // setMainContainerRootContent, keep the drawer, the toggle and the fragment reference
            // and only reset the nav, up and home states.
            if (drawerLayout == null) {
                setupPancakeMenu();
            } else {
                setNavEnabled(false);
                setUpEnabled(false);
                setHomeEnabled(false);
            }
        } catch (Exception e) {
            // Any failure while building the drawer is rethrown unchecked, so the activity fails
            // rather than running without a drawer.
            throw new RuntimeException(e);
        }
    }

    public void setHomeEnabled(boolean homeEnabled) {
        mHomeEnabled = homeEnabled;
        invalidateOptionsMenu();
    }

    public void setMainContainerRootContent(int layoutResID) {
        setContentView(layoutResID);
    }

    public void setNavEnabled(boolean navEnabled) {
        mNavEnabled = navEnabled;

        if (drawerLayout != null) {
            // A disabled drawer is locked closed, so a swipe cannot open it either; the nav button
            // is hidden when the menu is prepared again.
            drawerLayout.setDrawerLockMode(!navEnabled ? DrawerLayout.LOCK_MODE_LOCKED_CLOSED :
                    DrawerLayout.LOCK_MODE_UNLOCKED);
        }

        invalidateOptionsMenu();
    }

    public void setUpEnabled(boolean upEnabled) {
        mUpEnabled = upEnabled;
        if(getActionBarDrawerToggle() != null){
            // With a toggle, hiding the drawer indicator lets the action bar show the up arrow
            // instead; without one, the action bar flag is set directly.
            getActionBarDrawerToggle().setDrawerIndicatorEnabled(!upEnabled);
        }
        else if(getSupportActionBar() != null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(upEnabled);
        }


        invalidateOptionsMenu();
    }

    public void setupPancakeMenu() {
        // Inflated without a parent because it is added to the decor view further down, after the
        // existing content is moved into it.
        drawerLayout = (DrawerLayout) getLayoutInflater().inflate(R.layout.nav_menu_home_layout, null);

        // Toggle that opens and closes the drawer from the action bar
        actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, null, R.string.drawer_opened, R.string.drawer_closed) {
            @Override
            public boolean onOptionsItemSelected(MenuItem item) {
                // Home counts as a drawer toggle only while up is disabled; with up enabled it
                // falls through, and the activity then treats it as back.
                if (item != null && ((!isUpEnabled(BaseMenuActivity.this) && android.R.id.home == item.getItemId())
                        || R.id.action_nav == item.getItemId())) {

                    if(getDrawerLayout(BaseMenuActivity.this).isDrawerOpen(5)){
                        getDrawerLayout(BaseMenuActivity.this).closeDrawer(5);
                    }
                    else{
                        getDrawerLayout(BaseMenuActivity.this).openDrawer(5);
                        getDrawerLayout(BaseMenuActivity.this).requestFocus();
                        sendNavMenuOpenedScreenAnalytic();
                    }
                    return true;
                }

                return super.onOptionsItemSelected(item);
            }
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                invalidateOptionsMenu();
                getDrawerLayout(BaseMenuActivity.this).refreshDrawableState();

            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                // Refreshes the fragment's menu state each time the drawer opens.
                getNavigationDrawerFragment(BaseMenuActivity.this).refreshMenuState();
                invalidateOptionsMenu();
                getDrawerLayout(BaseMenuActivity.this).refreshDrawableState();

            }



            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
            }
        };

        drawerLayout.addDrawerListener(actionBarDrawerToggle);

        ViewGroup nav = (ViewGroup) drawerLayout.findViewById(R.id.navigation_drawer_fragment);
        // Pads the drawer content by the status bar height so it starts below the status bar.
        nav.setPadding(0, getStatusBarHeight(), 0, 0);

        ViewGroup rootView = (ViewGroup) getWindow().getDecorView();
        View rootLayout = rootView.getChildAt(0);

        // Moves the decor view's first child (the layout just set by super.setContentView) into
        // the drawer's main container, then puts the drawer in its place, so this must run after
        // the content is set.
        rootView.removeView(rootLayout);
        ViewGroup navDrawerMainScreen = (FrameLayout) drawerLayout.findViewById(R.id.nav_drawer_main_screen);
        navDrawerMainScreen.addView(rootLayout);
        rootView.addView(drawerLayout);


        // Activities other than the home page show the home-as-up button in the action bar.
        if(!(this instanceof HomePageActivity) && getSupportActionBar() != null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }


        // Looked up after the drawer is attached to the window; onDrawerOpened uses this
        // reference.
        mNavigationDrawerFragment = (NavigationDrawerFragment) getSupportFragmentManager().findFragmentById(R.id.navigation_drawer_fragment);
        // Starts with nav, up and home disabled, so subclasses must enable them after calling
        // setContentView.
        setNavEnabled(false);
        setUpEnabled(false);
        setHomeEnabled(false);
    }
}
