package com.selvilor.specialtyrx.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.selvilor.specialtyrx.R;
import com.selvilor.specialtyrx.api.models.response.GetFavoriteStoresResponseModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** The store picked on the change-store screen (from the refill order's review) goes back to the review. */
@RunWith(RobolectricTestRunner.class)
public class ChangeStoreActivityTest {

    @Test
    public void pickedStoreGoesBackToTheOrderReview() {
        StubServer.stop(); // freshly seeded: the prescription is ready for refill
        StubServer.start();
        ReviewOrderActivity review = Screens.reviewOrder(Screens.refillQuestions());
        review.findViewById(R.id.button_pickup_store).performClick();
        Intent change = shadowOf(review).peekNextStartedActivity();
        ChangeStoreActivity screen = Screens.started(review, ChangeStoreActivity.class);
        ((EditText) screen.findViewById(R.id.change_store_user_search_text)).setText("02108");
        screen.findViewById(R.id.search_change_store).performClick();
        assertTrue(Screens.await(() -> screen.storeAdapter != null && screen.storeAdapter.getCount() > 1));
        assertFalse(screen.progressDialog.isShowing()); // the rows can be tapped
        GetFavoriteStoresResponseModel.FavoriteStore second =
                (GetFavoriteStoresResponseModel.FavoriteStore) screen.storeList.get(1);

        screen.storeAdapter.getView(1, null, screen.storeListView).findViewById(R.id.card_top_change_store).performClick();
        // the rows are drawn again after the tap, as the list does on screen
        for (int i = 0; i < screen.storeAdapter.getCount(); i++) screen.storeAdapter.getView(i, null, screen.storeListView);
        screen.findViewById(R.id.done_change_store).performClick();

        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        Intent result = shadowOf(screen).getResultIntent();
        GetFavoriteStoresResponseModel.FavoriteStore picked =
                (GetFavoriteStoresResponseModel.FavoriteStore) result.getSerializableExtra("STORE_PICKED");
        assertEquals(second.getStoreId(), picked.getStoreId());
        shadowOf(review).receiveResult(change, Activity.RESULT_OK, result);
        assertTrue(review.deliveryText.getText().toString().startsWith("pickup at " + second.getStreetAddress()));
    }

    @Test
    public void keyboardSearchActionListsTheStores() {
        StubServer.stop();
        StubServer.start();
        ReviewOrderActivity review = Screens.reviewOrder(Screens.refillQuestions());
        review.findViewById(R.id.button_pickup_store).performClick();
        ChangeStoreActivity screen = Screens.started(review, ChangeStoreActivity.class);
        EditText search = screen.findViewById(R.id.change_store_user_search_text);
        search.setText("02108");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH); // the soft keyboard's action comes with no key event
        assertTrue(Screens.await(() -> screen.storeAdapter != null && screen.storeAdapter.getCount() > 1));
    }
}
