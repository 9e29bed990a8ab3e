package com.selvilor.specialtyrx.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.selvilor.specialtyrx.R;

import app.store.FindStoreAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/** J14: the store search by zip code. */
@RunWith(RobolectricTestRunner.class)
public class FindStoreActivityTest {

    private static FindStoreActivity search(String text) {
        StubServer.start();
        FindStoreActivity screen = Robolectric.buildActivity(FindStoreActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.edit_text_loc_search)).setText(text);
        screen.findViewById(R.id.image_view_loc_search).performClick();
        return screen;
    }

    @Test
    public void zipSearchListsTheStoresNearIt() {
        FindStoreActivity screen = search("02108");
        assertTrue(Screens.await(() -> screen.storesListView.getAdapter() instanceof FindStoreAdapter));
        FindStoreAdapter rows = (FindStoreAdapter) screen.storesListView.getAdapter();
        assertTrue(rows.getCount() >= 2);
        assertEquals("2001", ((com.selvilor.specialtyrx.api.models.response.GetFavoriteStoresResponseModel.FavoriteStore) rows.getItem(0)).getStoreId());
    }

    @Test
    public void emptyFieldSendsNothingAndNoStoresFoundShowsTheAppsMessage() {
        FindStoreActivity screen = search("  ");
        assertNull(screen.searchRequest);
        assertEquals(android.view.View.VISIBLE, screen.filterLayout.getVisibility());

        ((EditText) screen.findViewById(R.id.edit_text_loc_search)).setText("99501");
        screen.findViewById(R.id.image_view_loc_search).performClick();
        String expected = screen.getString(R.string.no_locations_detail);
        assertTrue(Screens.await(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing() && Screens.texts(ShadowDialog.getLatestDialog()).contains(expected)));
        assertNull(screen.storeListAdapter);
    }
}
