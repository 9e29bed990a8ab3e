package com.selvilor.specialtyrx.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;

import java.util.Calendar;

import com.selvilor.specialtyrx.R;
import com.selvilor.specialtyrx.api.models.response.GetFavoriteStoresResponseModel;

import app.store.FindStoreAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.State;
import stubserver.StubServer;

/** A store found from home's locator is made a favourite on its detail screen, taken off again, and called. */
@RunWith(RobolectricTestRunner.class)
public class StoreDetailActivityTest {

    /** The locator's result rows for a search by the zip 02116. */
    private static FindStoreAdapter rowsNear02116(FindStoreActivity search) {
        ((EditText) search.findViewById(R.id.edit_text_loc_search)).setText("02116");
        search.findViewById(R.id.image_view_loc_search).performClick();
        assertTrue(Screens.await(() -> search.storesListView.getAdapter() instanceof FindStoreAdapter));
        return (FindStoreAdapter) search.storesListView.getAdapter();
    }

    /** The detail screen of the first row, opened from its card. */
    private static StoreDetailActivity openFirstRow(FindStoreActivity search, FindStoreAdapter rows) {
        rows.getView(0, null, search.storesListView).findViewById(R.id.card_top_find_store).performClick();
        return Screens.started(search, StoreDetailActivity.class);
    }

    @Test
    public void favouriteToggleChangesTheServersFavouritesAndCallOpensTheDialler() {
        State state = StubServer.start().state();
        FindStoreActivity search = Screens.findStore(false);
        FindStoreAdapter rows = rowsNear02116(search);
        GetFavoriteStoresResponseModel.FavoriteStore store = (GetFavoriteStoresResponseModel.FavoriteStore) rows.getItem(0);
        StoreDetailActivity detail = openFirstRow(search, rows);
        assertTrue(Screens.await(() -> detail.getFavStoresRequest.hasHadResponseDelivered()));
        assertFalse(state.favourites("100200300").containsKey("2002"));
        detail.findViewById(R.id.fav_store_detail_container).performClick();
        assertTrue(Screens.await(() -> state.favourites("100200300").containsKey("2002") && store.isFav()));
        detail.findViewById(R.id.fav_store_detail_container).performClick();
        assertTrue(Screens.await(() -> !state.favourites("100200300").containsKey("2002") && !store.isFav()));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        detail.findViewById(R.id.call_store_detail).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(Screens.await(() -> shadowOf(detail).peekNextStartedActivity() != null));
        Intent dial = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:6175550102", dial.getDataString());
    }

    @Test
    public void storeWithNoPharmacyHoursOpensWithThePharmacyClosed() {
        StubServer.start();
        FindStoreActivity search = Screens.findStore(false);
        FindStoreAdapter rows = rowsNear02116(search);
        GetFavoriteStoresResponseModel.FavoriteStore store = (GetFavoriteStoresResponseModel.FavoriteStore) rows.getItem(0);
        store.setRxHoursMon(null); // the store sends no pharmacy hours, whatever today is
        store.setRxHoursTue(null);
        store.setRxHoursWed(null);
        store.setRxHoursThu(null);
        store.setRxHoursFri(null);
        store.setRxHoursSat(null);
        store.setRxHoursSun(null);
        StoreDetailActivity detail = openFirstRow(search, rows);
        assertEquals("CLOSED", detail.rxOpenClosedTextView.getText().toString());
    }

    @Test
    public void favouriteAddThatTheServerRefusesLeavesTheNextTapAnAdd() {
        State state = StubServer.start().state();
        FindStoreActivity search = Screens.findStore(false);
        FindStoreAdapter rows = rowsNear02116(search);
        StoreDetailActivity detail = openFirstRow(search, rows);
        assertTrue(Screens.await(() -> detail.getFavStoresRequest.hasHadResponseDelivered()));
        state.favourites("100200300").put("2002", new State.Favourite("2002", "", false)); // added elsewhere meanwhile
        detail.findViewById(R.id.fav_store_detail_container).performClick();
        assertTrue(Screens.await(() -> detail.manageFavRequest.hasHadResponseDelivered())); // refused: already a favourite
        detail.findViewById(R.id.fav_store_detail_container).performClick();
        assertTrue(Screens.await(() -> detail.manageFavRequest.hasHadResponseDelivered()));
        assertTrue(state.favourites("100200300").containsKey("2002"));
    }

    @Test
    public void anotherDaysTabShowsThatDaysHoursWithoutOpenOrClosed() {
        StubServer.start();
        FindStoreActivity search = Screens.findStore(false);
        FindStoreAdapter rows = rowsNear02116(search);
        GetFavoriteStoresResponseModel.FavoriteStore store = (GetFavoriteStoresResponseModel.FavoriteStore) rows.getItem(0);
        boolean sunday = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY;
        if (sunday) {
            store.setStoreHoursMon("11:00 AM - 04:00 PM");
        } else {
            store.setStoreHoursSun("11:00 AM - 04:00 PM");
        }
        StoreDetailActivity detail = openFirstRow(search, rows);
        detail.findViewById(sunday ? R.id.mon_store_details_textview : R.id.sun_store_details_textview).performClick();
        assertEquals("11:00 AM - 04:00 PM", detail.storeHoursTextView.getText().toString());
        assertEquals("", detail.storeOpenClosedTextView.getText().toString());
    }
}
