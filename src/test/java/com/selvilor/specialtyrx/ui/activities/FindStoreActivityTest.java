package com.selvilor.specialtyrx.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import androidx.test.core.app.ApplicationProvider;
import androidx.test.platform.app.InstrumentationRegistry;

import com.selvilor.specialtyrx.R;
import com.selvilor.specialtyrx.api.models.response.GetFavoriteStoresResponseModel;

import app.store.FindStoreAdapter;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.State;
import stubserver.StubServer;

/** The store locator from home: search by zip, by the device's location and by address suggestion. */
@RunWith(RobolectricTestRunner.class)
public class FindStoreActivityTest {

    private static FindStoreActivity search(FindStoreActivity screen, String text) {
        ((EditText) screen.findViewById(R.id.edit_text_loc_search)).setText(text);
        screen.findViewById(R.id.image_view_loc_search).performClick();
        return screen;
    }

    /** The store numbers of the result rows, once rows other than {@code old} show. */
    private static List<String> rows(FindStoreActivity screen, Object old) {
        assertTrue(Screens.await(() -> screen.storesListView.getAdapter() instanceof FindStoreAdapter
                && screen.storesListView.getAdapter() != old));
        List<String> ids = new ArrayList<>();
        FindStoreAdapter rows = (FindStoreAdapter) screen.storesListView.getAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            ids.add(((GetFavoriteStoresResponseModel.FavoriteStore) rows.getItem(i)).getStoreId());
        }
        return ids;
    }

    @Test
    public void keyboardSearchActionListsTheStoresNearTheZip() {
        StubServer.start();
        FindStoreActivity screen = Screens.findStore(false);
        screen.searchEditText.setText("02108");
        screen.searchEditText.onEditorAction(EditorInfo.IME_ACTION_SEARCH); // the soft keyboard's action comes with no key event
        assertEquals("2001", rows(screen, null).get(0));
    }

    @Test
    public void zipSearchListsTheStoresNearIt() throws Exception {
        StubServer.start();
        FindStoreActivity screen = Screens.findStore(false);
        shadowOf(screen.mapWebView).performSuccessfulPageLoadClientCallbacks(); // pages the map view loads finish
        assertEquals("2001", rows(search(screen, "02108"), null).get(0));
        // the map view shows the app's map page; once it has loaded, the "Working" dialog is gone
        assertEquals("file:///android_asset/map/store_map.html", shadowOf(screen.mapWebView).getLastLoadedUrl());
        screen.getAssets().open("map/store_map.html").close();
        assertTrue(Screens.await(() -> !screen.progressDialog.isShowing()));
    }

    /** The device's location: in Cambridge, by store 2003. */
    private static void inCambridge() {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(42.3650);
        here.setLongitude(-71.1030);
        here.setTime(System.currentTimeMillis());
        LocationManager locations = (LocationManager) ApplicationProvider.getApplicationContext()
                .getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).simulateLocation(here);
    }

    @Test
    public void deviceLocationAndAddressSuggestionListTheStoresNearestFirst() {
        StubServer.start();
        inCambridge();
        FindStoreActivity screen = Screens.findStore(true);

        // location not yet allowed: the finder asks, and the user's grant starts the search
        shadowOf(screen.getApplication()).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        screen.findViewById(R.id.ivCurrentLoc).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        shadowOf(screen.getApplication()).grantPermissions(asked.requestedPermissions);
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals(List.of("2003", "2002", "2001"), rows(screen, null));
        assertTrue(screen.storeCountView.getText().toString().endsWith("Current Location"));

        Object nearHere = screen.storesListView.getAdapter();
        search(screen, "Boston");
        ListView suggestions = screen.searchOptionsListView;
        assertTrue(Screens.await(() -> suggestions.getAdapter() != null && suggestions.getAdapter().getCount() == 2));
        assertTrue(suggestions.getAdapter().getItem(1).toString().contains("02116"));
        suggestions.performItemClick(null, 1, 1);
        assertEquals(List.of("2002", "2001", "2003"), rows(screen, nearHere));
    }

    /** Back on the locator from a screen it opened. */
    private static void back(FindStoreActivity screen) {
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(screen);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(screen);
    }

    @Test
    public void signedInWithNoFavouriteGetsTheClosestStoreAndTheLastFavouriteLosesItsStar() {
        State state = StubServer.start().state();
        state.favourites("100200300").clear();
        inCambridge();
        FindStoreActivity screen = Screens.findStore(false);
        // the closest store's map page opens; once it has loaded, the "Working" dialog is gone
        assertTrue(Screens.await(() -> shadowOf(screen.mapWebView).getLastLoadedUrl() != null));
        shadowOf(screen.mapWebView).getWebViewClient().onPageFinished(screen.mapWebView, shadowOf(screen.mapWebView).getLastLoadedUrl());
        assertFalse(screen.progressDialog.isShowing());
        assertEquals("2003", screen.closestStore.getStoreId());

        // a listed store made a favourite, then the last favourite taken off (on the server, as its
        // detail screen does), each time back on the locator
        List<String> ids = rows(search(screen, "02108"), null);
        GetFavoriteStoresResponseModel.FavoriteStore listed = (GetFavoriteStoresResponseModel.FavoriteStore) screen.storeListAdapter.getItem(ids.indexOf("2001"));
        state.favourites("100200300").put("2001", new State.Favourite("2001", "Home store", true));
        back(screen);
        assertTrue(Screens.await(() -> listed.isFav()));
        state.favourites("100200300").clear();
        back(screen);
        assertTrue(Screens.await(() -> !listed.isFav() && !screen.progressDialog.isShowing()));
    }

    @Test
    public void closestStorePinTappedOnTheMapShowsItsCard() throws Exception {
        StubServer.start().state().favourites("100200300").clear();
        inCambridge();
        FindStoreActivity screen = Screens.findStore(false);
        assertTrue(Screens.await(() -> screen.closestStore != null));

        // the map page calls the bridge on the web view's own thread
        Thread page = new Thread(() -> screen.dataFromClosestStore("2003"));
        page.start();
        page.join();
        assertTrue(Screens.await(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing() && Screens.texts(ShadowDialog.getLatestDialog()).contains("12 Mass Ave")));
    }

    @Test
    public void emptyFieldSendsNothingAndNoStoresFoundShowsTheAppsMessage() {
        StubServer.start();
        FindStoreActivity screen = search(Screens.findStore(false), "  ");
        assertNull(screen.searchRequest);
        assertEquals(View.VISIBLE, screen.filterLayout.getVisibility());

        search(screen, "99501");
        String expected = screen.getString(R.string.no_locations_detail);
        assertTrue(Screens.await(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing() && Screens.texts(ShadowDialog.getLatestDialog()).contains(expected)));
        assertNull(screen.storeListAdapter);
    }

    /** The store the dialler was opened for, once the call's confirmation is accepted. */
    private static String dialled(FindStoreActivity screen) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(Screens.await(() -> shadowOf(screen).peekNextStartedActivity() != null));
        return shadowOf(screen).getNextStartedActivity().getDataString();
    }

    @Test
    public void mapCardOfAListedStoreCallsThatStoreOnceCallsAreAllowed() {
        StubServer.start();
        FindStoreActivity screen = Screens.findStore(false);
        List<String> ids = rows(search(screen, "02108"), null);
        assertEquals("2001", ids.get(0));
        shadowOf(screen.getApplication()).denyPermissions(Manifest.permission.CALL_PHONE);
        screen.dataFromJs("2001");
        ShadowDialog.getLatestDialog().findViewById(R.id.map_info_phone).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();

        // the permission dialog cancelled: no result comes back
        screen.onRequestPermissionsResult(asked.requestCode, new String[0], new int[0]);
        assertEquals(screen.getString(R.string.permissions_denied), ShadowToast.getTextOfLatestToast());

        shadowOf(screen.getApplication()).grantPermissions(asked.requestedPermissions);
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals("tel:6175550101", dialled(screen));
    }

    @Test
    public void favouriteCardCallsItsOwnStoreOnceCallsAreAllowed() {
        FindStoreActivity screen = Screens.findStore(false);
        java.util.Map<String, State.Favourite> favourites = StubServer.start().state().favourites("100200300");
        favourites.clear();
        favourites.put("2001", new State.Favourite("2001", "Home store", true));
        favourites.put("2003", new State.Favourite("2003", "", false));
        back(screen);
        assertTrue(Screens.await(() -> screen.favPagerAdapter != null && screen.favPagerAdapter.getCount() == 2));
        shadowOf(screen.getApplication()).denyPermissions(Manifest.permission.CALL_PHONE);
        View first = (View) screen.favPagerAdapter.instantiateItem(screen.favStoresPager, 0);
        first.findViewById(R.id.fav_store_call).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        shadowOf(screen.getApplication()).grantPermissions(asked.requestedPermissions);
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals("tel:6175550101", dialled(screen));
    }
}
