package command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.test.core.app.ApplicationProvider;

import com.evdedex.messaging.model.AmsMessages;
import com.evdedex.messaging.model.ChatMessage;
import com.evdedex.messaging.model.ConversationItem;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.socket.EventBus;
import app.socket.ResponseMap;
import app.socket.SocketHandler;
import common.MessageData;
import data.ConversationInfo;
import data.DialogData;
import database.DataBaseHelper;
import database.ThreadExecutor;
import sdk.core.InfraManager;
import sdk.SdkContext;
import types.ConversationState;
import types.DialogState;

/**
 * The consumer sends a message: it is stored as pending and published on the brand's socket, in
 * the open dialog, or after a new conversation is asked for when none is open.
 */
@RunWith(RobolectricTestRunner.class)
public class SendMessageCommandTest {
    static final String URL = "wss://messaging.example/brand-1";
    SdkContext sdk;
    SocketHandler socket;

    @Before
    public void setUp() {
        InfraManager.instance.setContext(ApplicationProvider.getApplicationContext());
        DataBaseHelper.instance = null;
        sdk = new SdkContext();
        sdk.brandRegistry.setUrl("brand-1", URL);
        sdk.brandRegistry.setUserName("brand-1", "consumer-1");
        socket = new SocketHandler(new ResponseMap());
        socket.initialize();
        EventBus.getInstance().register(URL, socket);
    }

    @After
    public void tearDown() {
        EventBus.getInstance().unregister(URL);
        sdk.messages.timeoutManager.stop();
    }

    /** The JSON texts that went out on the socket (held while it is not open), in order. */
    List<JSONObject> sent(int expected) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; i < 100 && out.size() < expected; i++) {
            ThreadExecutor.executor.submit(() -> { }).get();
            Thread.sleep(20);
            out.clear();
            for (Object message : new ArrayList<Object>(socket.pendingMessages)) {
                out.add(new JSONObject((String) message));
            }
        }
        return out;
    }

    ChatMessage storedMessage(String dialogId) {
        ArrayList<ConversationItem> items = sdk.messages.loadMessagesBy(AmsMessages.QueryType.DialogId, dialogId, -1, Long.MAX_VALUE, 0);
        assertEquals(1, items.size());
        return items.get(0).getMessage();
    }

    @Test
    public void messageInAnOpenDialogIsStoredPendingAndPublished() throws Exception {
        DialogData dialog = new DialogData("dialog-1", "conv-1", "brand-1", "brand-1", DialogState.OPEN);
        dialog.consumerId = "consumer-1";
        sdk.dialogStore.saveDialog(dialog);
        sdk.conversationStore.saveConversation(new ConversationInfo("conv-1", "brand-1", "brand-1", ConversationState.OPEN));

        new SendMessageCommand(sdk, "conv-1", "brand-1", new MessageData("Is my refill ready?", "Is my refill ready?", false, null)).execute();

        List<JSONObject> sent = sent(1);
        assertEquals(1, sent.size());
        JSONObject body = sent.get(0).getJSONObject("body");
        assertEquals("ms.PublishEvent", sent.get(0).getString("type"));
        assertEquals("dialog-1", body.getString("dialogId"));
        assertEquals("Is my refill ready?", body.getJSONObject("event").getString("message"));

        ChatMessage stored = storedMessage("dialog-1");
        assertEquals(ChatMessage.MessageState.PENDING, stored.getMessageState());
        assertEquals(body.getString("eventId"), stored.getEventId());
    }

    @Test
    public void withNoOpenConversationANewOneIsAskedForFirst() throws Exception {
        new SendMessageCommand(sdk, "brand-1", "brand-1", new MessageData("Hello", "Hello", false, null)).execute();

        List<JSONObject> sent = sent(1);
        assertEquals("cm.ConsumerRequestConversation", sent.get(0).getString("type"));
        // the message waits under the pending dialog until the server opens the conversation
        assertEquals(ChatMessage.MessageState.PENDING, storedMessage("TEMP_DIALOG").getMessageState());
        assertTrue(sdk.dialogStore.getActiveDialog().getState() == DialogState.PENDING);
    }
}
