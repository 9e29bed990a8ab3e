package command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import app.connection.UpdateStep;
import app.model.BrandConfig;
import app.socket.EventBus;
import app.socket.ResponseHandler;
import app.socket.ResponseMap;
import app.socket.SocketHandler;

import com.evdedex.messaging.commands.tasks.BaseAmsSocketConnectionCallback;
import com.evdedex.messaging.commands.tasks.BaseUpdateTask;
import com.evdedex.messaging.commands.tasks.UpdateConversationFieldTask;

import data.ConversationInfo;

import database.DataBaseHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sdk.TaskType;
import sdk.core.InfraManager;
import sdk.SdkContext;
import sdk.messaging.SdkRegistry;

import types.ConversationState;

/**
 * The socket-session tasks' rules: the dialog's message query (its subscription) and the step-up's
 * conversation-field update, on a socket that records what is sent and answers as the server would.
 */
@RunWith(RobolectricTestRunner.class)
public class SocketSessionTasksTest {

    /** Keeps what is sent; an answer goes to the handler of the last request. */
    static class RecordingSocket extends SocketHandler {
        final List<JSONObject> sent = new ArrayList<>();

        RecordingSocket() {
            super(new ResponseMap());
        }

        @Override
        public void send2(String message) {
            try {
                sent.add(new JSONObject(message));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }

        void answer(int code, String body) throws Exception {
            JSONObject request = sent.get(sent.size() - 1);
            ResponseHandler handler = responseMap.getHandler("StringResponse", request.getLong(""));
            handler.isRequestComplete(handler.parse(new JSONObject().put("kind", "resp").put("code", code)
                    .put("type", "StringResponse").put("body", body)));
        }
    }

    SdkContext context;
    RecordingSocket socket = new RecordingSocket();
    List<String> results = new ArrayList<>();

    @Before
    public void setUp() {
        InfraManager.instance.setContext(ApplicationProvider.getApplicationContext());
        DataBaseHelper.instance = null;
        context = SdkRegistry.getInstance().getSdkContext();
        context.brandRegistry.setUrl("brand", "wss://brand");
        EventBus.getInstance().register("wss://brand", socket);
    }

    QueryMessagesUmsCommand query(String dialogId, int sequence) {
        QueryMessagesUmsCommand command = new QueryMessagesUmsCommand(context, "brand", "conv", dialogId, sequence, false);
        command.setCallback(new BaseAmsSocketConnectionCallback() {
            @Override
            public void onTaskSuccess() {
                results.add("success");
            }

            @Override
            public void onTaskError(TaskType taskType, Throwable exception) {
                results.add(taskType.name());
            }
        });
        command.execute();
        shadowOf(Looper.getMainLooper()).idle();
        return command;
    }

    @Test
    public void aDialogQueryEndsWithItsFirstEventsOrItsRefusal() throws Exception {
        query("dialog-1", -1);
        assertEquals("ms.SubscribeMessagingEvents", socket.sent.get(0).getString("type"));
        assertEquals("no known sequence starts from 0", 0, socket.sent.get(0).getJSONObject("body").getInt("fromSeq"));

        context.subscriptionManager.subscribe(context, "brand", "conv", "dialog-1", 4, false);
        assertEquals("subscribed once until the next connection", 1, socket.sent.size());

        assertTrue(context.subscriptionManager.notifyDialogReceived("dialog-1"));
        assertFalse("only the first events end the query", context.subscriptionManager.notifyDialogReceived("dialog-1"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("success"), results);

        query("dialog-2", 7);
        socket.answer(400, "no such dialog");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("success", "QUERY_MESSAGES"), results);
    }

    void updateConsumer() {
        UpdateConversationFieldTask task = new UpdateConversationFieldTask(context);
        task.setAccountId("brand");
        task.setCallback(new BaseUpdateTask.Callback() {
            @Override
            public void onStepSuccess() {
                results.add("success");
            }

            @Override
            public void onStepFailure(UpdateStep step, Throwable error) {
                results.add(step.name());
            }
        });
        task.execute();
    }

    @Test
    public void theStepUpMovesTheOpenConversationToTheNewConsumer() throws Exception {
        context.conversationStore.saveConversation(new ConversationInfo("conv", "brand", "brand", ConversationState.OPEN));
        context.brandRegistry.setUserName("brand", "consumer-new");

        // step-up off, or no consumer before this one: nothing is sent and the step succeeds
        context.accounts.brandConfigs.put("brand", new BrandConfig("token", false));
        context.brandRegistry.setOldUserName("brand", "consumer-old");
        updateConsumer();
        context.accounts.brandConfigs.put("brand", new BrandConfig("token", true));
        context.brandRegistry.clearOldUserName("brand");
        updateConsumer();
        assertTrue(socket.sent.isEmpty());
        assertEquals(List.of("success", "success"), results);

        context.brandRegistry.setOldUserName("brand", "consumer-old");
        updateConsumer();
        JSONObject body = socket.sent.get(0).getJSONObject("body");
        assertEquals("cm.UpdateConversationField", socket.sent.get(0).getString("type"));
        assertEquals("conv", body.getString("conversationId"));
        JSONArray fields = body.getJSONArray("conversationField");
        assertEquals("REMOVE consumer-old CONSUMER", fields.getJSONObject(0).getString("type") + " "
                + fields.getJSONObject(0).getString("userId") + " " + fields.getJSONObject(0).getString("role"));
        assertEquals("ADD consumer-new", fields.getJSONObject(1).getString("type") + " " + fields.getJSONObject(1).getString("userId"));

        // the server's "already has an open conversation" refusal (spacing aside) lets the flow go on; another fails the step
        socket.answer(400, "Consumer step up failed. User already has open conversation");
        updateConsumer();
        socket.answer(400, "no such conversation");
        assertEquals(List.of("success", "success", "success", "UPDATE_CONVERSATION_FIELD"), results);
        assertFalse(context.accounts.getBrandConfig("brand").stepUpPending);
    }
}
