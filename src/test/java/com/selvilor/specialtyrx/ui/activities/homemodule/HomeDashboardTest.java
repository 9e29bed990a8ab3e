package com.selvilor.specialtyrx.ui.activities.homemodule;

import static com.selvilor.specialtyrx.ui.activities.CreateReminderActivityTest.next;
import static com.selvilor.specialtyrx.ui.activities.loginmodule.SignInTest.await;
import static com.selvilor.specialtyrx.ui.activities.loginmodule.SignInTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.selvilor.specialtyrx.R;
import com.selvilor.specialtyrx.SpecialtyRxApp;
import com.selvilor.specialtyrx.data.dao.AppDataStore;
import com.selvilor.specialtyrx.receivers.AlarmReceiverTest;
import com.selvilor.specialtyrx.ui.activities.CreateReminderActivityTest;
import com.selvilor.specialtyrx.ui.activities.ReminderDetailActivity;
import com.selvilor.specialtyrx.ui.activities.ViewPrescriptionsActivity;
import com.selvilor.specialtyrx.ui.activities.WebBasedActivity;
import com.selvilor.specialtyrx.ui.activities.loginmodule.SignInTest;

import app.reminder.Reminder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.State;
import stubserver.StubServer;

/** The signed-in dashboard's cards from the server and the reminder database, and its tiles. */
@RunWith(RobolectricTestRunner.class)
public class HomeDashboardTest {
    @Before
    public void freshServer() {
        new SignInTest().freshServer();
    }

    private static String text(HomePageActivity home, int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    /** Waits for the balance and the message count (the trusted call ends with the badge count). */
    private static void awaitCards(HomePageActivity home, String balance) throws InterruptedException {
        try {
            await(() -> balance.equals(text(home, R.id.account_balance_amount)) && !home.isTrustedCall() ? "" : null);
        } catch (AssertionError e) {
            throw new AssertionError("balance " + text(home, R.id.account_balance_amount) + ", trusted call pending "
                    + home.isTrustedCall(), e);
        }
    }

    @Test
    public void signedInCardsShowAndTilesOpenTheirFlows() throws InterruptedException {
        StubServer.stop(); // the seeded config, with its web refill flow
        StubServer.start().state().postAgentMessage(null, "Your refill has shipped");
        CreateReminderActivityTest.saveMorningReminder(CreateReminderActivityTest.tomorrow());
        // a daily reminder that started yesterday an hour before now; the app's periodic stage update marks it missed
        AlarmReceiverTest.insertStartedDaysAgo(Reminder.Frequency.EVERY_DAY, 1, -1);
        SpecialtyRxApp.getInstance().updateRunnable.run();
        HomePageActivity home = signIn();
        awaitCards(home, "125.50");
        await(() -> home.findViewById(R.id.refillLayout).getVisibility() == View.VISIBLE ? "" : null);
        assertEquals("1", text(home, R.id.ready_refills_count));
        assertEquals("1", text(home, R.id.new_message_count));
        assertEquals(View.VISIBLE, home.findViewById(R.id.payment_layout).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.upcomingReminder).getVisibility());
        assertEquals("Take Medications", text(home, R.id.upcoming_reminder_type));
        assertEquals(View.VISIBLE, home.findViewById(R.id.pastDueReminder).getVisibility());

        String token = AppDataStore.getInstance().getLoginToken();
        String appParams = "?env=qa&apikey=test-fast-api-key&channel=Web_MobAnd&tokenId=" + token
                + "&abalf=y&mobileAppStyle=true&parentHost=Home";
        home.findViewById(R.id.payment_layout).performClick();
        assertEquals("http://localhost:18431/pharmacy/payments#/payments/account-balance/" + appParams,
                next(home, WebBasedActivity.class).getStringExtra("load_url"));

        shadowOf(SpecialtyRxApp.getInstance()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        home.findViewById(R.id.refillLayout).performClick();
        assertEquals(1, next(home, ViewPrescriptionsActivity.class).getIntExtra("extra_flow_type", 0));

        home.findViewById(R.id.messageLayout).performClick();
        Intent chat = next(home, WebBasedActivity.class);
        assertEquals("SecureChat", chat.getStringExtra("page_name"));
        assertEquals("http://localhost:18431/web/secure-chat", chat.getStringExtra("load_url"));

        home.findViewById(R.id.pastDueReminder).performClick();
        assertTrue(next(home, ReminderDetailActivity.class).getBooleanExtra("from_notification", false));

        home.findViewById(R.id.upcomingReminder).performClick();
        assertEquals("Take Medications", next(home, ReminderDetailActivity.class).getStringExtra("reminder_type"));
    }

    @Test
    public void newUserSeesServiceDialogZeroBalanceHidesPaymentCardAndNoMessagesHidesMessageCard() throws InterruptedException {
        State state = StubServer.start().state();
        state.account("jane@example.com").balance = 0;
        state.prescriptions().remove("100200300"); // a new user: no prescription record yet
        HomePageActivity home = signIn();
        awaitCards(home, "0.00");
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && "Service Not Available"
                .contentEquals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()) ? "" : null);
        assertEquals(View.VISIBLE, home.findViewById(R.id.account_balance_layout).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.payment_layout).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.messageLayout).getVisibility());
    }
}
