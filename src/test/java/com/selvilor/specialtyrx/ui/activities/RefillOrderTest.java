package com.selvilor.specialtyrx.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.RadioButton;

import androidx.test.core.app.ApplicationProvider;

import com.selvilor.specialtyrx.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;
import stubserver.State;

/** J13: the refill order from the prescription list through the questions and review to the confirmation. */
@RunWith(RobolectricTestRunner.class)
public class RefillOrderTest {

    private static final int[] NO_ANSWERS = {R.id.radio_no_physical_mental_changes, R.id.radio_no_insurance_changes,
            R.id.radio_no_dosage_change, R.id.radio_no_doses_left, R.id.radio_no_administering_issues,
            R.id.radio_no_request_contact};

    /** Picks the ready prescription on the refill list and answers "no" to every question; the review screen. */
    private static ReviewOrderActivity reviewOrder() {
        Screens.signIn("jane@example.com", "Passw0rd!");
        Intent refill = new Intent(ApplicationProvider.getApplicationContext(), ViewPrescriptionsActivity.class)
                .putExtra("extra_flow_type", 1);
        ViewPrescriptionsActivity list = Robolectric.buildActivity(ViewPrescriptionsActivity.class, refill).setup().get();
        assertTrue(Screens.await(() -> list.prescriptionResponse != null));
        list.refillButton.performClick();
        Intent questions = shadowOf(list).getNextStartedActivity();
        assertEquals(PatientInformationActivity.class.getName(), questions.getComponent().getClassName());

        PatientInformationActivity info = Robolectric.buildActivity(PatientInformationActivity.class, questions).setup().get();
        for (int id : NO_ANSWERS) ((RadioButton) info.findViewById(id)).setChecked(true);
        ViewGroup physicians = info.findViewById(R.id.question_physician_changes_wrapper);
        for (int i = 0; i < physicians.getChildCount(); i++) {
            ((RadioButton) physicians.getChildAt(i).findViewById(R.id.radio_no_physician_changes)).setChecked(true);
        }
        info.findViewById(R.id.button_next).performClick();
        Intent review = shadowOf(info).getNextStartedActivity();
        assertEquals(ReviewOrderActivity.class.getName(), review.getComponent().getClassName());
        return Robolectric.buildActivity(ReviewOrderActivity.class, review).setup().get();
    }

    @Test
    public void placedOrderIsRecordedAndConfirmed() {
        State state = StubServer.start().state();
        int before = state.orders().size();
        ReviewOrderActivity review = reviewOrder();
        review.findViewById(R.id.button_place_order).performClick();
        assertTrue(Screens.await(() -> shadowOf(review).peekNextStartedActivity() != null));
        Intent confirmation = shadowOf(review).getNextStartedActivity();
        assertEquals(OrderConfirmationActivity.class.getName(), confirmation.getComponent().getClassName());
        assertEquals(before + 1, state.orders().size());
        State.Order order = state.orders().get(before);
        assertEquals("100200300", order.patientId);
        assertEquals(java.util.List.of("4512001"), order.rxNumbers);
        OrderConfirmationActivity done = Robolectric.buildActivity(OrderConfirmationActivity.class, confirmation).setup().get();
        assertNotNull(done.findViewById(R.id.confirm_order_rx_list_wrapper));
    }

    @Test
    public void refusedOrderStaysOnReviewWithTheServersMessage() {
        State state = StubServer.start().state();
        ReviewOrderActivity review = reviewOrder();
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
