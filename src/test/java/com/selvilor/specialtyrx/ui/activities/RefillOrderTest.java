package com.selvilor.specialtyrx.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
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

/** The refill order from home's refill tile through the questions and review to the confirmation. */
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

    /** Taps a picker field, picks the row on PickFromListActivity and hands its result back. */
    private static void pick(Activity screen, View field, int row) {
        field.performClick();
        Intent opened = shadowOf(screen).peekNextStartedActivity();
        PickFromListActivity picker = Screens.started(screen, PickFromListActivity.class);
        shadowOf((ListView) picker.findViewById(R.id.item_list)).performItemClick(row);
        shadowOf(screen).receiveResult(opened, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    private static void type(View screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    @Test
    public void changedAddressInsuranceAndPhysicianGoIntoThePlacedOrder() {
        StubServer.stop();
        State state = StubServer.start().state();
        PatientInformationActivity info = Screens.refillQuestions();
        Screens.answerNo(info);
        ((RadioButton) info.findViewById(R.id.radio_yes_insurance_changes)).setChecked(true);
        View insurance = info.findViewById(R.id.question_insurance_changes_detail_wrapper);
        type(insurance, R.id.answer_insurance_company_name, "Acme Health");
        type(insurance, R.id.answer_insurance_company_phone, "6175550100");
        type(insurance, R.id.answer_insurance_policy_holder_name, "Jane Doe");
        type(insurance, R.id.answer_insurance_policy_holder_phone, "6175550101");
        pick(info, info.findViewById(R.id.answer_insurance_relationship), 0);
        View physician = ((android.view.ViewGroup) info.findViewById(R.id.question_physician_changes_wrapper)).getChildAt(0);
        ((RadioButton) physician.findViewById(R.id.radio_yes_physician_changes)).setChecked(true);
        type(physician, R.id.answer_physician_name, "Dr Lee");
        type(physician, R.id.answer_physician_phone, "6175550102");
        info.findViewById(R.id.button_next).performClick();
        ReviewOrderActivity review = Screens.started(info, ReviewOrderActivity.class);

        review.findViewById(R.id.button_change_address).performClick();
        Intent change = shadowOf(review).peekNextStartedActivity();
        UpdateShippingInfoActivity address = Screens.started(review, UpdateShippingInfoActivity.class);
        View form = address.findViewById(android.R.id.content);
        type(form, R.id.shipping_field_name, "Jane Doe");
        type(form, R.id.shipping_field_addr_line1, "1 Elm St");
        type(form, R.id.shipping_field_city, "Cambridge");
        type(form, R.id.shipping_field_zip_code, "02139");
        address.saveButton.performClick(); // no state yet
        assertEquals(address.getString(R.string.error_field_required), String.valueOf(address.stateField.getError()));
        assertTrue(!address.isFinishing());
        pick(address, address.stateField, com.selvilor.specialtyrx.StateRepository.MA.ordinal());
        address.saveButton.performClick();
        assertTrue(address.isFinishing());
        shadowOf(review).receiveResult(change, shadowOf(address).getResultCode(), shadowOf(address).getResultIntent());
        assertEquals("delivery to 1 Elm St, Cambridge Massachusetts, 02139", review.deliveryText.getText().toString());

        review.findViewById(R.id.button_place_order).performClick();
        assertTrue(Screens.await(() -> shadowOf(review).peekNextStartedActivity() != null));
        State.Order order = state.orders().get(state.orders().size() - 1);
        assertEquals(java.util.List.of("Cambridge", "Massachusetts", "02139"), java.util.List.of(order.city, order.state, order.zip));
        assertEquals("Acme Health", order.insurer);
        assertEquals("Dr Lee", order.physician);
    }
}
