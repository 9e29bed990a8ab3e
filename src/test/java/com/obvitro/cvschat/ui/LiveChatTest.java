package com.obvitro.cvschat.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.selvilor.specialtyrx.R;
import com.selvilor.specialtyrx.SpecialtyRxApp;
import com.selvilor.specialtyrx.ui.activities.homemodule.HomePageActivity;
import com.selvilor.specialtyrx.ui.activities.loginmodule.MFALoginActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowAlertDialog;

import app.chat.ProgressDialogManager;
import app.chat.agentview.AgentUrlViewHolder;
import app.chat.agentview.LoadMoreViewHolder;
import app.chat.agentview.TypingIndicatorViewHolder;
import chat.session.ChatViewModel;
import model.ChatResult;

import com.evdedex.messaging.controller.MessagingController;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.internal.platform.Jdk9Platform;
import okhttp3.internal.platform.Platform;

import sdk.messaging.SdkRegistry;

import stubserver.State;
import stubserver.StubServer;

/**
 * The live chat from home's chat icon. The SDK finds its service domains, authenticates the
 * consumer at the IDP and opens its socket on the stand-in server (TLS, as its https/wss URLs ask).
 * Without a chat token home shows no chat icon; a refused authentication shows the chat's error
 * dialog. The closed conversations of the server's message history come with the connection.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class LiveChatTest {

    static boolean await(BooleanSupplier condition) {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return true;
            try { Thread.sleep(50); } catch (InterruptedException e) { return false; }
        }
        return condition.getAsBoolean();
    }

    static View chatIcon(ViewGroup root, String label) {
        for (int i = 0; i < root.getChildCount(); i++) {
            if (label.contentEquals(String.valueOf(root.getChildAt(i).getContentDescription()))) return root.getChildAt(i);
        }
        return null;
    }

    static ActivityController<CVSChatActivity> lastChat;
    static final List<ActivityController<CVSChatActivity>> chats = new ArrayList<>();

    /** Taps the chat icon on home and starts the chat screen it asks for. */
    static CVSChatActivity openChat(HomePageActivity home) {
        ViewGroup root = home.findViewById(R.id.chatRootView);
        String label = home.getString(R.string.chat_text);
        assertTrue("chat icon on home", await(() -> chatIcon(root, label) != null));
        chatIcon(root, label).performClick();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(CVSChatActivity.class.getName(), started.getComponent().getClassName());
        lastChat = Robolectric.buildActivity(CVSChatActivity.class, started).setup();
        chats.add(lastChat);
        return lastChat.get();
    }

    /** The text of a view in the list's row at a position ("" while the row or the view is not shown). */
    static String rowText(RecyclerView list, int position, int id) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        View row = list.getLayoutManager().findViewByPosition(position);
        TextView text = row == null ? null : row.findViewById(id);
        return text == null ? "" : text.getText().toString();
    }

    /** The row's holder at a position (null while the row is not shown). */
    static RecyclerView.ViewHolder rowHolder(RecyclerView list, int position) {
        rowText(list, 0, R.id.lpui_message_text);
        return list.findViewHolderForAdapterPosition(position);
    }

    /** What the agent does, told to the stand-in server. */
    static void post(String path, String json) throws java.io.IOException {
        new OkHttpClient().newCall(new Request.Builder().url(StubServer.start().baseUrl() + path)
                .post(RequestBody.create(json, MediaType.get("application/json"))).build()).execute().close();
    }

    Platform earlierPlatform;

    /**
     * OkHttp picks its platform once per sandbox, Conscrypt when an earlier test left it first: with
     * Conscrypt off here, the JDK's platform is chosen for this test, and the earlier one put back after.
     */
    @Before
    public void setUp() {
        earlierPlatform = Platform.get();
        Platform.Companion.resetForTests(Jdk9Platform.Companion.buildIfSupported());
    }

    /** The chat screens, the brand's connection and its REST calls (on their own threads) end with the test. */
    @After
    public void tearDown() {
        Platform.Companion.resetForTests(earlierPlatform);
        // the chat screens end too: their fragments no longer receive the process-wide local broadcasts
        for (ActivityController<CVSChatActivity> chat : chats) {
            Lifecycle.State state = chat.get().getLifecycle().getCurrentState();
            if (state.isAtLeast(Lifecycle.State.RESUMED)) chat.pause();
            if (state.isAtLeast(Lifecycle.State.STARTED)) chat.stop();
            if (state != Lifecycle.State.DESTROYED) chat.destroy();
        }
        chats.clear();
        MessagingController controller = MessagingController.getInstance();
        for (app.socket.SocketHandler socket : controller.sockets.values()) socket.disconnect();
        for (app.connection.state.ConnectionStateMachine machine : controller.machines.values()) machine.terminate();
        // the SDK's REST calls (the message history) store what they got: they end before the next test's app
        await(() -> app.http.executor.RequestExecutor.client.dispatcher().runningCallsCount() == 0);
        await(controller.sockets::isEmpty); // a socket's close reaches the controller: it is not made again for the next test
        MessagingController.instance = null;
    }

    /** Jane signs in on a freshly seeded server; home is shown. */
    static HomePageActivity signedInHome() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        MFALoginActivity login = Robolectric.buildActivity(MFALoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_email)).setText("jane@example.com");
        ((EditText) login.findViewById(R.id.login_password)).setText("Passw0rd!");
        login.findViewById(R.id.email_sign_in_button).performClick();
        assertTrue(await(() -> SpecialtyRxApp.getInstance().getLoginResponse() != null));
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) { }
        return Robolectric.buildActivity(HomePageActivity.class).setup().get();
    }

    /** Jane signs in and opens the chat from home; once its socket is open, the conversation's view. */
    static View openConversation(State server) {
        CVSChatActivity chat = openChat(signedInHome());
        assertTrue("socket open", await(() -> server.chatSockets.size() == 1 && !MessagingController.getInstance().sockets.isEmpty()));
        return chat.getSupportFragmentManager().findFragmentById(R.id.chat_fragment_container).requireView();
    }

    /** The view under root that shows the text, or null. */
    static View withText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = withText(((ViewGroup) root).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void chatFromHomeConnectsToTheMessagingServer() throws Exception {
        StubServer.stop();
        State server = StubServer.start().state();
        // no chat token for the signed-in user: home offers no chat
        server.chatTokenRefused = true;
        HomePageActivity noChat = signedInHome();
        assertTrue("token refused", await(() -> {
            ChatResult result = new ViewModelProvider(noChat).get(ChatViewModel.class).getResultLiveData().getValue();
            return result != null && result.getStatusCode() == 400;
        }));
        assertNull(chatIcon(noChat.findViewById(R.id.chatRootView), noChat.getString(R.string.chat_text)));
        server.chatTokenRefused = false;
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();

        // the IDP refuses the consumer: the chat screen shows its error
        server.chatIdpRefuses = true;
        CVSChatActivity refused = openChat(home);
        assertTrue("error dialog", await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing()));
        assertEquals(refused.getString(R.string.chat_generic_message),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(server.chatSockets.isEmpty());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(await(refused::isFinishing));

        // accepted: the conversation screen is in the chat's container and the consumer's socket is open;
        // a closed conversation that only the server's message history holds shows first
        server.chatIdpRefuses = false;
        server.chatConversations.put("conv-earlier", "CLOSE");
        server.chatMessages.add(new String[] {"conv-earlier", "agent-1", "Your refill shipped on Monday."});
        server.chatHistoryDelay = 1000;
        CVSChatActivity chat = openChat(home);
        assertTrue("conversation screen", await(() -> chat.getSupportFragmentManager().findFragmentById(R.id.chat_fragment_container) != null));
        assertTrue("socket open", await(() -> server.chatSockets.size() == 1));
        assertTrue("consumer authenticated at the IDP", !server.chatConsumers.isEmpty());

        // the typed message is published and shows delivered; the agent's answer shows in its row
        assertTrue(await(() -> !MessagingController.getInstance().sockets.isEmpty()));
        View conversation = chat.getSupportFragmentManager().findFragmentById(R.id.chat_fragment_container).requireView();
        EditText input = conversation.findViewById(R.id.lpui_enter_message_text);
        RecyclerView list = conversation.findViewById(R.id.lpui_conversation_list);
        assertTrue("history loading", await(() -> rowHolder(list, 0) instanceof LoadMoreViewHolder));
        assertTrue("earlier conversation", await(() -> "Your refill shipped on Monday.".equals(rowText(list, 1, R.id.lpui_message_text))));
        assertTrue("the shown agent message read", await(() -> server.chatReadByConsumer.contains(1)));
        server.chatRefusesConversations = true; // a refused conversation fails its message
        input.setText("Hello?");
        conversation.findViewById(R.id.lpui_enter_message_send).performClick();
        assertTrue("not delivered", await(() -> "Not delivered".equals(rowText(list, 2, R.id.lpui_message_state_text))));
        server.chatRefusesConversations = false;
        input.setText("Is my refill ready?");
        conversation.findViewById(R.id.lpui_enter_message_send).performClick();
        assertTrue("delivered", await(() -> "Delivered".equals(rowText(list, 3, R.id.lpui_message_state_text))));
        assertEquals("Is my refill ready?", rowText(list, 3, R.id.lpui_message_text));
        post("/stub/chat/agentMessage", "{\"text\":\"It ships today.\"}");
        assertTrue("agent's message", await(() -> "It ships today.".equals(rowText(list, 4, R.id.lpui_message_text))));
        assertTrue("shown, read by the consumer", await(() -> server.chatReadByConsumer.contains(server.chatMessages.size())));
        View agentRow = list.getLayoutManager().findViewByPosition(4);
        assertNotNull("the agent's row", agentRow.findViewById(R.id.lpui_agent_bubbleAvatar));
        assertNull("no delivery state", agentRow.findViewById(R.id.lpui_message_state_text));
        assertTrue("the agent's name from its profile", await(() -> rowText(list, 4, R.id.lpui_message_text).length() > 0
                && String.valueOf(list.getLayoutManager().findViewByPosition(4).getContentDescription()).contains("Dana")));
        // the agent reads the conversation: the consumer's message shows read
        post("/stub/chat/agentRead", "{}");
        assertTrue("read", await(() -> "Read".equals(rowText(list, 3, R.id.lpui_message_state_text))));

        // the agent types: a typing row ends the list until its message comes; a link in it shows the page's preview,
        // an unreachable link none
        post("/stub/chat/agentTyping", "{\"typing\":true}");
        assertTrue("typing row", await(() -> rowHolder(list, 5) instanceof TypingIndicatorViewHolder
                && ((TypingIndicatorViewHolder) rowHolder(list, 5)).typingIndicator.getVisibility() == View.VISIBLE));
        post("/stub/chat/agentMessage", "{\"text\":\"See " + StubServer.start().baseUrl() + "/stub/chat/linkPage\"}");
        assertTrue("link preview", await(() -> "Refill reminders".equals(rowText(list, 5, R.id.lpui_title_message))));
        assertEquals("typing row gone", 6, list.getAdapter().getItemCount());
        post("/stub/chat/agentMessage", "{\"text\":\"Or http://127.0.0.1:9/gone\"}");
        assertTrue("no preview", await(() -> rowHolder(list, 6) instanceof AgentUrlViewHolder
                && ((AgentUrlViewHolder) rowHolder(list, 6)).imageMessageView.getVisibility() == View.GONE));
        assertEquals("", rowText(list, 6, R.id.lpui_title_message));

        // the system's (controller's) message shows its markdown rendered
        post("/stub/chat/agentMessage", "{\"text\":\"Your **agent** joined\",\"role\":\"CONTROLLER\"}");
        assertTrue("controller message", await(() -> "Your agent joined".equals(rowText(list, 7, R.id.lpui_message_text))));

        // the chat goes away and its socket with it; what the agent writes meanwhile comes from the
        // socket with the next opening (the open dialog's messages after its last sequence)
        Object firstSocket = server.chatSockets.get(0);
        lastChat.pause().stop().destroy();
        assertTrue("socket closed", await(server.chatSockets::isEmpty));
        assertEquals("the consumer's chat state", java.util.List.of("BACKGROUND"), server.chatStates);
        post("/stub/chat/agentMessage", "{\"text\":\"Are you still there?\"}");
        CVSChatActivity reopened = openChat(home);
        assertSame("the progress dialog belongs to the screen that opened it", reopened,
                ((ContextWrapper) ProgressDialogManager.INSTANCE.getProgressDialog().getContext()).getBaseContext());
        assertTrue("socket opened again", await(() -> server.chatSockets.size() == 1 && server.chatSockets.get(0) != firstSocket));
        RecyclerView again = reopened.getSupportFragmentManager().findFragmentById(R.id.chat_fragment_container).requireView()
                .findViewById(R.id.lpui_conversation_list);
        assertTrue("missed message", await(() -> "Are you still there?".equals(rowText(again, 8, R.id.lpui_message_text))));

        // resolving from the menu closes the chat and the conversation on the server
        assertTrue("connected", await(() -> !MessagingController.getInstance().sockets.isEmpty()));
        shadowOf(reopened).clickMenuItem(R.id.chat_resolve_conversation);
        assertTrue("chat closed", await(reopened::isFinishing));
        assertTrue("conversation resolved", await(() -> !server.chatConversations.containsValue("OPEN")));
        assertTrue("its dialog closed", await(() -> SdkRegistry.getInstance().getSdkContext().dialogStore.getActiveDialog() == null));
    }

    /** A second message typed before the server answers the first one's new conversation joins that conversation. */
    @Test
    public void secondMessageBeforeTheAnswerJoinsThePendingConversation() throws Exception {
        StubServer.stop();
        State server = StubServer.start().state();
        View conversation = openConversation(server);
        EditText input = conversation.findViewById(R.id.lpui_enter_message_text);
        server.chatConversationDelay = 500; // the second message is typed while the first waits for its conversation
        input.setText("Hello?");
        conversation.findViewById(R.id.lpui_enter_message_send).performClick();
        input.setText("Is my refill ready?");
        conversation.findViewById(R.id.lpui_enter_message_send).performClick();
        assertTrue("both published", await(() -> server.chatMessages.size() == 2));
        assertEquals(1, server.chatRequests.stream().filter("cm.ConsumerRequestConversation"::equals).count());
        assertEquals("Hello?", server.chatMessages.get(0)[2]);
        assertEquals("Is my refill ready?", server.chatMessages.get(1)[2]);
    }

    /** The socket is lost while the first message waits for its new conversation: the message is not delivered. */
    @Test
    public void droppedSocketFailsTheMessageWaitingForItsConversation() throws Exception {
        StubServer.stop();
        State server = StubServer.start().state();
        View conversation = openConversation(server);
        RecyclerView list = conversation.findViewById(R.id.lpui_conversation_list);
        server.chatConversationDelay = 2000;
        ((EditText) conversation.findViewById(R.id.lpui_enter_message_text)).setText("Hello?");
        conversation.findViewById(R.id.lpui_enter_message_send).performClick();
        assertTrue(await(() -> server.chatRequests.contains("cm.ConsumerRequestConversation")));
        server.dropChatSockets();
        assertTrue("not delivered", await(() -> "Not delivered".equals(rowText(list, 1, R.id.lpui_message_state_text))));
        assertTrue(MessagingController.getInstance().sockets.isEmpty());
    }

    /**
     * The agent's structured content shows in its row; its date-picker button opens the date
     * picker, its slot-list button the appointment picker.
     */
    @Test
    public void agentStructuredContentOpensTheDateAndAppointmentPickers() throws Exception {
        StubServer.stop();
        State server = StubServer.start().state();
        View conversation = openConversation(server);
        CVSChatActivity chat = lastChat.get();
        RecyclerView list = conversation.findViewById(R.id.lpui_conversation_list);
        ((EditText) conversation.findViewById(R.id.lpui_enter_message_text)).setText("Can I book a visit?");
        conversation.findViewById(R.id.lpui_enter_message_send).performClick();
        assertTrue("delivered", await(() -> "Delivered".equals(rowText(list, 1, R.id.lpui_message_state_text))));

        post("/stub/chat/agentStructuredContent", "{\"type\":\"vertical\",\"elements\":["
                + "{\"type\":\"text\",\"text\":\"When suits you?\"},"
                + "{\"type\":\"button\",\"title\":\"Pick a date\",\"click\":{\"actions\":[{\"type\":\"datePicker\","
                + "\"selection\":\"single\",\"title\":\"Your visit\",\"minDate\":1900000000,\"maxDate\":1910000000,\"dateFormat\":\"yyyy-MM-dd\"}]}},"
                + "{\"type\":\"button\",\"title\":\"See times\",\"click\":{\"actions\":[{\"type\":\"scheduleSlotList\","
                + "\"slots\":[{\"id\":\"s1\",\"start\":1900000000,\"end\":1900001800,\"title\":\"Dr. Lee\"}]}]}}]}");
        assertTrue("structured content", await(() -> {
            rowText(list, 1, R.id.lpui_message_text);
            View row = list.getLayoutManager().findViewByPosition(2);
            return row != null && withText(row, "When suits you?") != null;
        }));
        View row = list.getLayoutManager().findViewByPosition(2);
        assertEquals("When suits you? Pick a date See times",
                row.findViewById(R.id.lpui_agent_structured_content_container).getContentDescription().toString());

        withText(row, "Pick a date").performClick();
        Intent picker = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(com.evdedex.lpdatepicker.DatePickerActivity.class.getName(), picker.getComponent().getClassName());
        assertEquals("Your visit", ((com.evdedex.lpdatepicker.CalendarInitInfo) picker.getParcelableExtra("CALENDAR_INIT_INFO")).getTitle());

        // the slot-list button opens the appointment picker over the chat; the confirmed slot goes to the agent
        withText(row, "See times").performClick();
        assertTrue("appointment picker", await(() -> chat.findViewById(R.id.appointment_list) != null
                && ((RecyclerView) chat.findViewById(R.id.appointment_list)).getChildCount() > 0));
        ((RecyclerView) chat.findViewById(R.id.appointment_list)).getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        chat.findViewById(R.id.buttonConfirm).performClick();
        assertTrue("slot sent in the open conversation", await(() -> server.chatMessages.size() == 3
                && server.chatMessages.get(2)[2].startsWith("Dr. Lee") && server.chatMessages.get(2)[0].equals(server.chatMessages.get(0)[0])));
        assertNull("picker closed", chat.findViewById(R.id.appointment_list));
        lastChat.pause().stop().destroy();
    }
}
