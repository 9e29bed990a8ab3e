package com.selvilor.specialtyrx.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioButton;

import androidx.test.core.app.ApplicationProvider;

import com.selvilor.specialtyrx.R;
import com.selvilor.specialtyrx.api.models.response.PrescriptionListResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;
import stubserver.State;

/** J13: the refill order from home's refill tile through the questions and review to the confirmation. */
@RunWith(RobolectricTestRunner.class)
public class RefillOrderTest {

    @Test
    public void placedOrderIsRecordedConfirmedAndListedInTheOrders() {
        StubServer.stop();
        State state = StubServer.start().state();
        int before = state.orders().size();
        ReviewOrderActivity review = Screens.reviewOrder(Screens.refillQuestions());
        review.findViewById(R.id.button_place_order).performClick();
        assertTrue(Screens.await(() -> shadowOf(review).peekNextStartedActivity() != null));
        OrderConfirmationActivity done = Screens.started(review, OrderConfirmationActivity.class);
        assertNotNull(done.findViewById(R.id.confirm_order_rx_list_wrapper));
        assertEquals(before + 1, state.orders().size());
        State.Order order = state.orders().get(before);
        assertEquals("100200300", order.patientId);
        assertEquals(java.util.List.of("4512001"), order.rxNumbers);

        // the orders flow of the prescription list (no entry of the app opens it, so opened here)
        Intent orders = new Intent(ApplicationProvider.getApplicationContext(), ViewPrescriptionsActivity.class)
                .putExtra("extra_flow_type", 3);
        ViewPrescriptionsActivity list = Robolectric.buildActivity(ViewPrescriptionsActivity.class, orders).setup().get();
        assertTrue(Screens.await(() -> list.prescriptionResponse != null));
        PrescriptionListResponse.RxDetails ordered = null;
        for (PrescriptionListResponse.RxDetails rx : list.prescriptionResponse.getRxHistory()) {
            if (rx.getRxNumber().equals("4512001")) ordered = rx;
        }
        assertEquals(order.number, ordered.getTrackingInfo().getTrackingNumber());
        assertEquals("In Process", ordered.getFillStatus());
    }

    @Test
    public void emptyRequiredFieldAndRefusedOrderSendNothing() {
        StubServer.stop();
        State state = StubServer.start().state();
        PatientInformationActivity info = Screens.refillQuestions();
        Screens.answerNo(info);
        ((RadioButton) info.findViewById(R.id.radio_yes_physical_mental_changes)).setChecked(true);
        info.findViewById(R.id.button_next).performClick();
        EditText details = info.findViewById(R.id.question_physical_mental_changes_detail_comments);
        assertEquals(info.getString(R.string.error_empty_details), String.valueOf(details.getError()));
        assertNull(shadowOf(info).getNextStartedActivity());

        ReviewOrderActivity review = Screens.reviewOrder(info);
        // the prescription is gone from the patient's record before the order reaches the server
        state.prescriptions().get("100200300").removeIf(p -> p.rxNumber.equals("4512001"));
        try {
            int before = state.orders().size();
            review.findViewById(R.id.button_place_order).performClick();
            assertTrue(Screens.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
            assertNull(shadowOf(review).getNextStartedActivity());
            assertEquals(before, state.orders().size());
        } finally {
            StubServer.stop();
        }
    }
}
