package com.selvilor.specialtyrx.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import androidx.test.core.app.ApplicationProvider;

import com.selvilor.specialtyrx.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** J12: the signed-in patient's prescriptions, fetched from the server. */
@RunWith(RobolectricTestRunner.class)
public class ViewPrescriptionsActivityTest {

    private static ViewPrescriptionsActivity open(int flowType) {
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), ViewPrescriptionsActivity.class)
                .putExtra("extra_flow_type", flowType);
        return Robolectric.buildActivity(ViewPrescriptionsActivity.class, intent).setup().get();
    }

    @Test
    public void listsTheSignedInPatientsPrescriptions() {
        StubServer.start();
        Screens.signIn("jane@example.com", "Passw0rd!");
        ViewPrescriptionsActivity screen = open(2);
        assertTrue(Screens.await(() -> screen.prescriptionResponse != null));
        assertEquals(2, screen.prescriptionList.getExpandableListAdapter().getGroupCount());
        assertEquals(View.VISIBLE, screen.refillButton.getVisibility());
    }

    @Test
    public void noPrescriptionsShowsTheEmptyScreen() {
        StubServer.start().state().prescriptions().get("100200300").clear();
        try {
            Screens.signIn("jane@example.com", "Passw0rd!");
            ViewPrescriptionsActivity screen = open(2);
            assertTrue(Screens.await(() -> screen.prescriptionResponse != null));
            assertEquals(0, screen.prescriptionList.getExpandableListAdapter().getGroupCount());
            assertEquals(View.VISIBLE, screen.findViewById(R.id.list_prescriptions_empty_view).getVisibility());
            assertEquals(screen.getString(R.string.no_prescriptions_text_view), screen.emptyHeading.getText().toString());
        } finally {
            StubServer.stop();
        }
    }
}
