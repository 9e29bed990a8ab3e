package app.socket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResponseMapTest {

    static class Handler extends ResponseHandler {
        final String type;
        int closedCount;

        Handler(String type) {
            this.type = type;
        }

        @Override
        public String getType() {
            return type;
        }

        @Override
        public Object parse(JSONObject json) {
            return json;
        }

        @Override
        public boolean isRequestComplete(Object obj) {
            return true;
        }

        @Override
        public void onSocketClosed() {
            closedCount++;
        }
    }

    @Test
    public void routesByRequestKeyThenFallsBackToTheGeneralHandler() {
        ResponseMap map = new ResponseMap();
        Handler specific = new Handler("specific");
        map.putHandler(7L, specific);

        // no factory: an unknown key stays unhandled
        assertNull(map.getHandler("ms.Unknown", 8L));

        map.setFactory(new HandlerFactory() {
            @Override
            public ResponseHandler createHandler(String messageType) {
                return new Handler(messageType);
            }
        });
        assertSame(specific, map.getHandler("ms.Anything", 7L));
        assertEquals("ms.Other", map.getHandler("ms.Other", 8L).getType());

        // once handled, the key routes to the general handler
        map.onRequestHandled(7L);
        assertEquals("ms.Anything", map.getHandler("ms.Anything", 7L).getType());
    }

    @Test
    public void socketCloseTellsEveryWaitingHandlerOnceAndEmptiesTheMap() {
        ResponseMap map = new ResponseMap();
        Handler replaced = new Handler("a");
        Handler first = new Handler("b");
        Handler second = new Handler("c");
        map.putHandler(1L, replaced);
        map.putHandler(1L, first);
        map.putHandler(2L, second);

        map.shutdown();

        assertEquals(0, replaced.closedCount);
        assertEquals(1, first.closedCount);
        assertEquals(1, second.closedCount);
        assertTrue(map.handlers.isEmpty());
    }

    @Test
    public void aMessageAfterTheSocketIsReleasedIsDropped() {
        SocketHandler socket = new SocketHandler(new ResponseMap());
        socket.initialize();
        socket.releaseResources();
        socket.onMessage("{\"type\":\"ms.MessagingEventNotification\",\"reqId\":1}");
        assertNull(socket.callbackQueue);
    }

    @Test
    public void requestsMadeOneAfterAnotherKeepTheirOwnKeys() {
        java.util.Set<Long> keys = new java.util.HashSet<>();
        for (int i = 0; i < 100; i++) {
            keys.add(new Request2() {
                public String getMessageType() { return "{}"; }
                public ResponseHandler getHandler() { return null; }
                public String getRequestKey() { return null; }
                public String getDescription() { return "test"; }
            }.getCreationTime());
        }
        assertEquals(100, keys.size());
    }
}
