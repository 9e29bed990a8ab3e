package com.evdedex.messaging.model;

import static org.junit.Assert.assertEquals;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import crypto.EncryptionVersion;
import database.DataBaseHelper;
import database.ThreadExecutor;
import sdk.core.InfraManager;
import sdk.SdkContext;

/** The message store: rows load in time order, and a message's delivery state only moves forward. */
@RunWith(RobolectricTestRunner.class)
public class AmsMessagesTest {
    SdkContext sdk;

    @Before
    public void setUp() {
        InfraManager.instance.setContext(ApplicationProvider.getApplicationContext());
        DataBaseHelper.instance = null;
        sdk = new SdkContext();
    }

    static ChatMessage consumerMessage(String eventId, long time) {
        return new ChatMessage("consumer-1", "text " + eventId, time, "dialog-1", eventId,
                ChatMessage.ContentType.CONSUMER, ChatMessage.MessageState.PENDING, EncryptionVersion.NONE);
    }

    ChatMessage.MessageState stateOf(String eventId) {
        return sdk.messages.getMessageByEventId(eventId).getMessageState();
    }

    @Test
    public void messagesLoadInTimeOrderWithTheirText() {
        sdk.messages.addOrUpdateMessage(consumerMessage("late", 2000L), false);
        sdk.messages.addOrUpdateMessage(consumerMessage("early", 1000L), false);

        ArrayList<ConversationItem> items = sdk.messages.loadMessagesBy(AmsMessages.QueryType.DialogId, "dialog-1", -1, Long.MAX_VALUE, 0);

        assertEquals(2, items.size());
        assertEquals("early", items.get(0).getMessage().getEventId());
        assertEquals("text early", items.get(0).getMessage().getText());
        assertEquals("late", items.get(1).getMessage().getEventId());
    }

    @Test
    public void deliveryStateMovesForwardAndOnlyUnsentMessagesTimeOut() throws Exception {
        sdk.messages.addOrUpdateMessage(consumerMessage("read", 1000L), false);
        sdk.messages.addOrUpdateMessage(consumerMessage("lost", 2000L), false);

        // the server takes the message: it gets its sequence and is SENT; then the agent reads it
        sdk.messages.updateServerSequence(7, "read");
        assertEquals(ChatMessage.MessageState.SENT, stateOf("read"));
        assertEquals(7, sdk.messages.getMessageByEventId("read").getServerSequence());
        sdk.messages.updateStateByEventId(ChatMessage.MessageState.READ, "read");

        // a late echo with an earlier state does not move it back
        ChatMessage echo = consumerMessage("read", 1000L);
        echo.setMessageState(ChatMessage.MessageState.SENT);
        sdk.messages.addOrUpdateMessage(echo, false);
        assertEquals(ChatMessage.MessageState.READ, stateOf("read"));

        // a publish timeout fails only the message that the server never took
        sdk.messages.timeoutManager.listener.onPublishMessageTimeout("brand", "read", "dialog-1");
        sdk.messages.timeoutManager.listener.onPublishMessageTimeout("brand", "lost", "dialog-1");
        ThreadExecutor.executor.submit(() -> { }).get();
        ThreadExecutor.executor.submit(() -> { }).get();

        assertEquals(ChatMessage.MessageState.READ, stateOf("read"));
        assertEquals(ChatMessage.MessageState.ERROR, stateOf("lost"));
    }
}
