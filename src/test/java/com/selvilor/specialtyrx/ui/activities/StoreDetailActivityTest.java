package com.selvilor.specialtyrx.ui.activities;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.selvilor.specialtyrx.R;
import com.selvilor.specialtyrx.api.models.response.GetFavoriteStoresResponseModel;

import app.store.FindStoreAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.State;
import stubserver.StubServer;

/** J15: a store found by the search is made a favourite on its detail screen, and taken off again. */
@RunWith(RobolectricTestRunner.class)
public class StoreDetailActivityTest {

    @Test
    public void favouriteToggleChangesTheServersFavourites() {
        State state = StubServer.start().state();
        Screens.signIn("jane@example.com", "Passw0rd!");
        FindStoreActivity search = Robolectric.buildActivity(FindStoreActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.edit_text_loc_search)).setText("02116");
        search.findViewById(R.id.image_view_loc_search).performClick();
        assertTrue(Screens.await(() -> search.storesListView.getAdapter() instanceof FindStoreAdapter));
        GetFavoriteStoresResponseModel.FavoriteStore store =
                (GetFavoriteStoresResponseModel.FavoriteStore) search.storesListView.getAdapter().getItem(0);

        Intent intent = new Intent(search, StoreDetailActivity.class).putExtra("STORE_DETAIL", store);
        StoreDetailActivity detail = Robolectric.buildActivity(StoreDetailActivity.class, intent).setup().get();
        assertTrue(Screens.await(() -> detail.getFavStoresRequest.hasHadResponseDelivered()));
        assertFalse(state.favourites("100200300").containsKey("2002"));
        detail.findViewById(R.id.fav_store_detail_container).performClick();
        assertTrue(Screens.await(() -> state.favourites("100200300").containsKey("2002") && store.isFav()));
        detail.findViewById(R.id.fav_store_detail_container).performClick();
        assertTrue(Screens.await(() -> !state.favourites("100200300").containsKey("2002") && !store.isFav()));
    }
}
