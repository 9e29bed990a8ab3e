package stubserver;

import java.io.IOException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stands in for the messaging back end's socket side: a consumer's WebSocket session (opened with
 * the token that the IDP stand-in issued), answering each request ({"": id, "type", "kind":"req",
 * "body"}) with {"kind":"resp", "reqId", "code", "type", "body"} from the conversations kept in
 * {@link State}.
 */
final class Messaging {
    private final State state;

    Messaging(State state) {
        this.state = state;
    }

    /** Serves one socket until it closes; a socket without a token the IDP issued is closed at once. */
    void session(String path, String authorization, Front.Socket2 socket) throws IOException {
        String token = authorization != null && authorization.startsWith("Bearer ") ? authorization.substring(7).trim() : null;
        String consumer = token == null ? null : state.chatConsumers.get(token);
        if (consumer == null || !path.startsWith("/ws/account/")) {
            socket.close();
            return;
        }
        state.chatSockets.add(socket);
        try {
            for (String text; (text = socket.read()) != null; ) {
                String reply, push = null;
                try {
                    JSONObject in = new JSONObject(text);
                    reply = answer(consumer, in);
                    push = content(in) != null ? accepted(new JSONObject(reply)) : changed(consumer, in, new JSONObject(reply));
                } catch (JSONException e) {
                    reply = "{\"kind\":\"resp\",\"code\":400,\"type\":\"StringResponse\",\"body\":\"bad request\"}";
                }
                socket.send(reply);
                if (push != null) socket.send(push);
            }
        } finally {
            state.chatSockets.remove(socket);
        }
    }

    private String answer(String consumer, JSONObject in) throws JSONException {
        String type = in.optString("type");
        state.chatRequests.add(type);
        JSONObject body = in.optJSONObject("body");
        if (body == null) body = new JSONObject();
        JSONObject out = new JSONObject().put("kind", "resp").put("reqId", in.has("") ? in.get("") : in.opt("id"))
                .put("code", 200);
        switch (type) {
            case "GetClock":
                return out.put("type", "GetClockResponse")
                        .put("body", new JSONObject().put("currentTime", System.currentTimeMillis())).toString();
            case "cm.ConsumerRequestConversation": {
                if (state.chatRefusesConversations) return out.put("code", 400).put("type", "StringResponse").put("body", "refused").toString();
                String id = state.newKey();
                state.chatConversations.put(id, "OPEN");
                return out.put("type", "cm.RequestConversationResponse")
                        .put("body", new JSONObject().put("conversationId", id)).toString();
            }
            case "ms.PublishEvent": {
                JSONObject event = content(in);
                if (event != null) state.chatMessages.add(new String[] {body.optString("dialogId"), consumer, event.optString("message")});
                return out.put("type", "ms.PublishEventResponse")
                        .put("body", new JSONObject().put("sequence", state.chatMessages.size())).toString();
            }
            case "cm.UpdateConversationField": {
                String id = body.optString("conversationId");
                JSONArray fields = body.optJSONArray("conversationField");
                JSONObject field = fields == null ? null : fields.optJSONObject(0);
                if (!state.chatConversations.containsKey(id)) {
                    return out.put("code", 404).put("type", "StringResponse").put("body", "no such conversation").toString();
                }
                if (field != null && "ConversationStateField".equals(field.optString("field"))) {
                    state.chatConversations.put(id, field.optString("conversationState"));
                }
                return out.put("type", "StringResponse").put("body", "OK").toString();
            }
            default:
                return out.put("type", "StringResponse").put("body", "OK").toString();
        }
    }

    /** The content event that a request publishes (a consumer's message), or null. */
    private static JSONObject content(JSONObject in) {
        JSONObject body = in.optJSONObject("body");
        JSONObject event = body == null ? null : body.optJSONObject("event");
        return "ms.PublishEvent".equals(in.optString("type")) && event != null && "ContentEvent".equals(event.optString("type")) ? event : null;
    }

    /** A published message's answer is followed by the agent's accept status for its sequence. */
    private String accepted(JSONObject reply) throws JSONException {
        String[] message = state.chatMessages.get(state.chatMessages.size() - 1);
        return event(message[0], new JSONObject().put("type", "AcceptStatusEvent").put("status", "ACCEPT")
                .put("sequenceList", new JSONArray().put(reply.getJSONObject("body").getInt("sequence"))));
    }

    /** A conversation's new state, once the server took it, is told to the consumer as a conversation change. */
    private static String changed(String consumer, JSONObject in, JSONObject reply) throws JSONException {
        JSONObject body = in.optJSONObject("body");
        JSONArray fields = body == null ? null : body.optJSONArray("conversationField");
        JSONObject field = fields == null ? null : fields.optJSONObject(0);
        if (reply.optInt("code") != 200 || field == null || !"ConversationStateField".equals(field.optString("field"))) return null;
        JSONObject change = new JSONObject().put("conversationId", body.optString("conversationId")).put("state", field.optString("conversationState"));
        return new JSONObject().put("kind", "notification").put("type", "cqm.ExConversationChangeNotification")
                .put("body", new JSONObject().put("subscriptionId", consumer).put("changes", new JSONArray().put(change))).toString();
    }

    /** A messaging-event notification of one event by the agent in a dialog (the sequence is the dialog's message count). */
    private String event(String dialogId, JSONObject event) throws JSONException {
        JSONObject change = new JSONObject().put("sequence", state.chatMessages.size()).put("dialogId", dialogId)
                .put("originatorId", "agent-1").put("originatorMetadata", new JSONObject().put("role", "ASSIGNED_AGENT"))
                .put("serverTimestamp", System.currentTimeMillis()).put("event", event);
        return new JSONObject().put("kind", "notification").put("type", "ms.MessagingEventNotification")
                .put("body", new JSONObject().put("changes", new JSONArray().put(change))).toString();
    }

    /** The agent writes in the newest open conversation: the message goes to every open consumer socket. */
    void agentMessage(String text) throws IOException, JSONException {
        String dialogId = null;
        for (String[] message : state.chatMessages) dialogId = message[0];
        state.chatMessages.add(new String[] {dialogId, "agent-1", text});
        String push = event(dialogId, new JSONObject().put("type", "ContentEvent").put("contentType", "text/plain").put("message", text));
        for (Object socket : state.chatSockets) ((Front.Socket2) socket).send(push);
    }

    /** The agent sends structured content in the newest open conversation, as a rich content event. */
    void agentStructuredContent(JSONObject content) throws IOException, JSONException {
        String dialogId = null;
        for (String[] message : state.chatMessages) dialogId = message[0];
        state.chatMessages.add(new String[] {dialogId, "agent-1", content.toString()});
        String push = event(dialogId, new JSONObject().put("type", "RichContentEvent").put("content", content));
        for (Object socket : state.chatSockets) ((Front.Socket2) socket).send(push);
    }
}
