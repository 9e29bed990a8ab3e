package com.selvilor.specialtyrx.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import com.selvilor.specialtyrx.R;
import com.selvilor.specialtyrx.ui.activities.homemodule.HomePageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** The signed-in patient's prescriptions, fetched from the server, from home's tile or the side menu. */
@RunWith(RobolectricTestRunner.class)
public class ViewPrescriptionsActivityTest {

    @Test
    public void listsTheSignedInPatientsPrescriptions() {
        StubServer.start();
        HomePageActivity home = Screens.signedInHome();
        home.findViewById(R.id.viewPrescriptions).performClick();
        ViewPrescriptionsActivity screen = Screens.started(home, ViewPrescriptionsActivity.class);
        assertTrue(Screens.await(() -> screen.prescriptionResponse != null));
        assertEquals(2, screen.prescriptionList.getExpandableListAdapter().getGroupCount());
        assertEquals(View.VISIBLE, screen.refillButton.getVisibility());
        assertEquals(screen.getString(R.string.refill_all), screen.refillButton.getText().toString());

        // tapping the right side of the ready prescription's row checks it
        int ready = screen.adapter.getGroup(0).isRefillDue() ? 0 : 1;
        View row = screen.adapter.getGroupView(ready, false, null, screen.prescriptionList);
        row.findViewById(R.id.prescription_group_right_content_wrapper).performClick();
        assertTrue(((CheckBox) row.findViewById(R.id.prescription_selection_box)).isChecked());
        assertEquals(screen.getString(R.string.refill_selected), screen.refillButton.getText().toString());
    }

    @Test
    public void noPrescriptionsShowsTheEmptyScreen() {
        StubServer.start().state().prescriptions().get("100200300").clear();
        try {
            HomePageActivity home = Screens.signedInHome();
            Screens.tapMenuEntry(home, R.string.my_prescription_title);
            ViewPrescriptionsActivity screen = Screens.started(home, ViewPrescriptionsActivity.class);
            assertTrue(Screens.await(() -> screen.prescriptionResponse != null));
            assertEquals(0, screen.prescriptionList.getExpandableListAdapter().getGroupCount());
            assertEquals(View.VISIBLE, screen.findViewById(R.id.list_prescriptions_empty_view).getVisibility());
            assertEquals(screen.getString(R.string.no_prescriptions_text_view), screen.emptyHeading.getText().toString());
        } finally {
            StubServer.stop();
        }
    }

    @Test
    public void openedWithoutAFlowTypeStillListsThePrescriptions() {
        StubServer.start();
        HomePageActivity home = Screens.signedInHome();
        // as the patient-information step's cancel opens it when no list is left to come back to
        Intent cancel = new Intent(home, ViewPrescriptionsActivity.class).putExtra("extra_flag_cancel", true);
        ViewPrescriptionsActivity screen = Robolectric.buildActivity(ViewPrescriptionsActivity.class, cancel).setup().get();
        assertTrue(Screens.await(() -> screen.prescriptionResponse != null));
        assertEquals(2, screen.prescriptionList.getExpandableListAdapter().getGroupCount());
    }
}
