package app.messaging2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.test.core.app.ApplicationProvider;

import com.evdedex.api.EvdeDexIntents;
import com.evdedex.messaging.model.AgentData;
import com.evdedex.messaging.model.AmsUsers;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import app.participant.Participant;
import data.UserData;
import database.DataBaseHelper;
import database.ThreadExecutor;
import sdk.core.InfraManager;
import sdk.messaging.SdkRegistry;

/** The agent's profile, stored in the users table, reaches the host as the agent-details broadcast. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AgentDataTest {
    private Context context;
    private final List<AgentData> received = new ArrayList<>();

    @Before
    public void setUp() {
        context = ApplicationProvider.getApplicationContext();
        InfraManager.instance.setContext(context);
        DataBaseHelper.instance = null;
        SdkRegistry.getInstance().getSdkContext().appContext = context;
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                received.add(intent.getParcelableExtra(EvdeDexIntents.IEvdeDexIntentExtras.LP_AGENT_DATA_INTENT_PARCELABLE_EXTRA));
            }
        }, new IntentFilter(EvdeDexIntents.IEvdeDexIntentAction.LP_ON_AGENT_DETAILS_CHANGED_INTENT_ACTION));
    }

    private static UserData agent(String id, String firstName, String nickname) {
        UserData user = new UserData(id, firstName, Participant.ParticipantType.AGENT);
        user.setNickname(nickname);
        user.setAvatarUrl("http://127.0.0.1:18431/avatar.png");
        return user;
    }

    private void flush() throws Exception {
        ThreadExecutor.executor.submit(() -> { }).get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void storedAgentIsPublishedWithItsProfile() throws Exception {
        AmsUsers users = SdkRegistry.getInstance().getSdkContext().users;
        users.addUser(agent("brand-1", "Ann", "annie"));
        users.addUser(agent("brand-1", "Anna", "anna"));
        flush();

        new MessagingUiImpl().loadAgentData("brand-1");
        flush();

        assertEquals(1, received.size());
        assertEquals("Anna", received.get(0).firstName);
        assertEquals("anna", received.get(0).nickName);
        assertEquals("brand-1", received.get(0).brandId);
    }

    @Test
    public void unknownAgentPublishesEmptyDataAndEmptyIdNothing() throws Exception {
        new MessagingUiImpl().loadAgentData("nobody");
        new MessagingUiImpl().loadAgentData("");
        flush();

        assertEquals(1, received.size());
        assertNull(received.get(0).firstName);
        assertNull(received.get(0).brandId);
    }
}
