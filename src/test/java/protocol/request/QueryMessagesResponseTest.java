package protocol.request;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.messaging3.ServerEvent;
import app.participant.EventData;
import app.participant.OriginatorRole;
import content.MessageContent;
import types.EventStatus;

/** A page of history events: each is read into the event model, and an unreadable one is skipped. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class QueryMessagesResponseTest {

    @Test
    public void readsContentAndStatusEventsAndSkipsUnknownOnes() throws Exception {
        JSONArray page = new JSONArray("["
                + "{\"sequence\":3,\"originatorId\":\"agent-1\",\"dialogId\":\"d1\",\"eventId\":\"e3\","
                + "\"originatorMetadata\":{\"id\":\"agent-1\",\"role\":\"ASSIGNED_AGENT\"},"
                + "\"event\":{\"type\":\"ContentEvent\",\"contentType\":\"text/plain\",\"message\":\"Hello\"}},"
                + "{\"sequence\":4,\"event\":{\"type\":\"NoSuchEvent\"}},"
                + "{\"sequence\":5,\"originatorId\":\"c\",\"originatorPId\":\"consumer-9\","
                + "\"event\":{\"type\":\"AcceptStatusEvent\",\"status\":\"READ\",\"sequenceList\":[3,4]}}"
                + "]");

        QueryMessagesResponse response = new QueryMessagesResponse(page);

        assertEquals(2, response.getMessages().size());
        ServerEvent text = (ServerEvent) response.getMessages().get(0);
        assertEquals(EventData.Type.ContentEvent, text.event.type);
        assertEquals(MessageContent.Kind.TEXT, text.event.content.getKind());
        assertEquals("Hello", text.event.content.getText());
        assertEquals(OriginatorRole.Role.ASSIGNED_AGENT, text.originatorMetadata.role);

        ServerEvent status = (ServerEvent) response.getMessages().get(1);
        assertEquals("consumer-9", status.originatorId);
        assertEquals(EventStatus.READ, status.event.status);
        assertArrayEquals(new int[]{3, 4}, status.event.sequences);
        assertNull(status.originatorMetadata);
    }
}
