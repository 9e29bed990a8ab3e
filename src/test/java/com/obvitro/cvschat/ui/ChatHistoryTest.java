package com.obvitro.cvschat.ui;

import static com.obvitro.cvschat.ui.LiveChatTest.await;
import static com.obvitro.cvschat.ui.LiveChatTest.openChat;
import static com.obvitro.cvschat.ui.LiveChatTest.rowText;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.provider.Settings;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.selvilor.specialtyrx.R;
import com.selvilor.specialtyrx.SpecialtyRxApp;
import com.selvilor.specialtyrx.ui.activities.homemodule.HomePageActivity;
import com.selvilor.specialtyrx.ui.activities.loginmodule.MFALoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

import stubserver.State;
import stubserver.StubServer;

/**
 * J27's history: once the chat is connected, the consumer's closed conversations and their
 * messages come from the message history on the server and show in the conversation.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ChatHistoryTest {
    final LiveChatTest chat = new LiveChatTest();

    @Before
    public void setUp() {
        chat.setUp();
    }

    @After
    public void tearDown() {
        chat.tearDown();
    }

    @Test
    public void earlierConversationShowsFromTheServer() {
        StubServer.stop();
        State server = StubServer.start().state();
        server.chatConversations.put("conv-earlier", "CLOSE");
        server.chatMessages.add(new String[] {"conv-earlier", "agent-1", "Your refill shipped on Monday."});
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        MFALoginActivity login = Robolectric.buildActivity(MFALoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_email)).setText("jane@example.com");
        ((EditText) login.findViewById(R.id.login_password)).setText("Passw0rd!");
        login.findViewById(R.id.email_sign_in_button).performClick();
        assertTrue(await(() -> SpecialtyRxApp.getInstance().getLoginResponse() != null));
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) { }
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();

        CVSChatActivity opened = openChat(home);
        RecyclerView list = opened.getSupportFragmentManager().findFragmentById(R.id.chat_fragment_container)
                .requireView().findViewById(R.id.lpui_conversation_list);
        assertTrue("earlier conversation's message", await(() -> "Your refill shipped on Monday.".equals(rowText(list, 0, R.id.lpui_message_text))));
    }
}
