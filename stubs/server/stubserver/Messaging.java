package stubserver;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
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
                    reply = answer(consumer, token, in);
                    push = content(in) != null ? accepted(new JSONObject(reply))
                            : "ms.SubscribeMessagingEvents".equals(in.optString("type")) ? subscribed(consumer, token, in)
                            : changed(consumer, in, new JSONObject(reply));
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

    private String answer(String consumer, String token, JSONObject in) throws JSONException {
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
                try {
                    Thread.sleep(state.chatConversationDelay);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                String id = state.newKey();
                state.chatConversations.put(id, "OPEN");
                state.chatParticipants.put(id, new java.util.concurrent.CopyOnWriteArrayList<>(java.util.List.of(consumerId(token))));
                return out.put("type", "cm.RequestConversationResponse")
                        .put("body", new JSONObject().put("conversationId", id)).toString();
            }
            case "ms.PublishEvent": {
                JSONObject event = content(in);
                if (event != null) state.chatMessages.add(new String[] {body.optString("dialogId"), consumer, event.optString("message")});
                readByConsumer(body.optJSONObject("event"));
                JSONObject published = body.optJSONObject("event");
                if (published != null && "ChatStateEvent".equals(published.optString("type"))) state.chatStates.add(published.optString("chatState"));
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
                if (field != null && "ParticipantsChange".equals(field.optString("field"))) return participantsChanged(out, id, fields);
                if (field != null && "ConversationStateField".equals(field.optString("field"))) {
                    state.chatConversations.put(id, field.optString("conversationState"));
                }
                return out.put("type", "StringResponse").put("body", "OK").toString();
            }
            case "ms.GenerateURLForUploadFile":
                if (state.chatRefusesUploads) return out.put("code", 400).put("type", "StringResponse").put("body", "uploads refused").toString();
                return signed(out, "/v1/files/" + consumer + "/" + state.newKey() + "." + body.optString("fileType", "bin"));
            case "ms.GenerateURLForDownloadFile":
                if (!state.chatFiles.containsKey(body.optString("relativePath"))) return out.put("code", 404).put("type", "StringResponse").put("body", "no such file").toString();
                return signed(out, body.optString("relativePath"));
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
        return event(dialogId, event, "ASSIGNED_AGENT");
    }

    /** The same, by a participant in the role (ASSIGNED_AGENT, or CONTROLLER: the system's messages). */
    private String event(String dialogId, JSONObject event, String role) throws JSONException {
        JSONObject change = new JSONObject().put("sequence", state.chatMessages.size()).put("dialogId", dialogId)
                .put("originatorId", "agent-1").put("originatorMetadata", new JSONObject().put("role", role))
                .put("serverTimestamp", System.currentTimeMillis()).put("event", event);
        return new JSONObject().put("kind", "notification").put("type", "ms.MessagingEventNotification")
                .put("body", new JSONObject().put("changes", new JSONArray().put(change))).toString();
    }

    /**
     * A dialog's subscription from a sequence ({conversationId, dialogId, fromSeq}): its messages after that
     * sequence come as one messaging-event notification (none: nothing is sent).
     */
    private String subscribed(String consumer, String token, JSONObject in) throws JSONException {
        JSONObject body = in.optJSONObject("body");
        String dialogId = body == null ? "" : body.optString("dialogId");
        int fromSeq = body == null ? 0 : body.optInt("fromSeq");
        String consumerId = consumerId(token);
        JSONArray changes = new JSONArray();
        for (int i = fromSeq; i < state.chatMessages.size(); i++) {
            String[] message = state.chatMessages.get(i);
            if (!dialogId.equals(message[0])) continue;
            boolean own = consumer.equals(message[1]);
            changes.put(new JSONObject().put("sequence", i + 1).put("dialogId", dialogId).put("originatorId", own ? consumerId : message[1])
                    .put("originatorMetadata", new JSONObject().put("role", own ? "CONSUMER" : "ASSIGNED_AGENT"))
                    .put("serverTimestamp", System.currentTimeMillis())
                    .put("event", new JSONObject().put("type", "ContentEvent").put("contentType", "text/plain").put("message", message[2])));
        }
        return changes.length() == 0 ? null : new JSONObject().put("kind", "notification").put("type", "ms.MessagingEventNotification")
                .put("body", new JSONObject().put("changes", changes)).toString();
    }

    /** The consumer id of a token the IDP stand-in issued (its subject). */
    private static String consumerId(String token) throws JSONException {
        return new JSONObject(new String(Base64.getUrlDecoder().decode(token.split("\\.")[1]), StandardCharsets.UTF_8)).optString("sub");
    }

    /**
     * A conversation's participants change ([{field:ParticipantsChange, type:ADD|REMOVE, userId, role}]): a consumer
     * that already takes part in another open conversation is refused (400), else the list changes.
     */
    private String participantsChanged(JSONObject out, String id, JSONArray fields) throws JSONException {
        java.util.List<String> participants = state.chatParticipants.computeIfAbsent(id, k -> new java.util.concurrent.CopyOnWriteArrayList<>());
        for (int i = 0; i < fields.length(); i++) {
            JSONObject field = fields.getJSONObject(i);
            for (Map.Entry<String, java.util.List<String>> other : state.chatParticipants.entrySet()) {
                if ("ADD".equals(field.optString("type")) && !other.getKey().equals(id) && "OPEN".equals(state.chatConversations.get(other.getKey()))
                        && other.getValue().contains(field.optString("userId"))) {
                    return out.put("code", 400).put("type", "StringResponse").put("body", "Consumer step up failed.  User already has open conversation").toString();
                }
            }
        }
        for (int i = 0; i < fields.length(); i++) {
            JSONObject field = fields.getJSONObject(i);
            if ("ADD".equals(field.optString("type"))) participants.add(field.optString("userId"));
            else if ("REMOVE".equals(field.optString("type"))) participants.remove(field.optString("userId"));
        }
        return out.put("type", "StringResponse").put("body", "OK").toString();
    }

    /** The agent writes in the newest open conversation: the message goes to every open consumer socket. */
    void agentMessage(String text, String role) throws IOException, JSONException {
        String dialogId = null;
        for (String[] message : state.chatMessages) dialogId = message[0];
        state.chatMessages.add(new String[] {dialogId, "agent-1", text});
        String push = event(dialogId, new JSONObject().put("type", "ContentEvent").put("contentType", "text/plain").put("message", text), role);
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

    /** The agent starts (COMPOSING) or stops (ACTIVE) typing in the newest open conversation: told to every open consumer socket. */
    void agentTyping(boolean typing) throws IOException, JSONException {
        String dialogId = null;
        for (String[] message : state.chatMessages) dialogId = message[0];
        String push = event(dialogId, new JSONObject().put("type", "ChatStateEvent").put("chatState", typing ? "COMPOSING" : "ACTIVE"));
        for (Object socket : state.chatSockets) ((Front.Socket2) socket).send(push);
    }

    /** The agent reads the newest conversation: the consumer's sockets get a READ status for the consumer's messages in it. */
    void agentRead() throws IOException, JSONException {
        String dialogId = null;
        for (String[] message : state.chatMessages) dialogId = message[0];
        JSONArray sequences = new JSONArray();
        for (int i = 0; i < state.chatMessages.size(); i++) {
            String[] message = state.chatMessages.get(i);
            if (message[0].equals(dialogId) && !"agent-1".equals(message[1])) sequences.put(i + 1);
        }
        String push = event(dialogId, new JSONObject().put("type", "AcceptStatusEvent").put("status", "READ").put("sequenceList", sequences));
        for (Object socket : state.chatSockets) ((Front.Socket2) socket).send(push);
    }

    /** A READ accept status that the consumer publishes is recorded for the sequences it names. */
    private void readByConsumer(JSONObject event) {
        if (event == null || !"AcceptStatusEvent".equals(event.optString("type")) || !"READ".equals(event.optString("status"))) return;
        JSONArray sequences = event.optJSONArray("sequenceList");
        for (int i = 0; sequences != null && i < sequences.length(); i++) state.chatReadByConsumer.add(sequences.optInt(i));
    }

    /** A generated file URL's answer: the path in the file store and the signature that the file routes ask for. */
    private String signed(JSONObject out, String relativePath) throws JSONException {
        String signature = state.newKey();
        state.chatFileSignatures.put(relativePath, signature);
        return out.put("type", "ms.GenerateURLResponse").put("body", new JSONObject().put("relativePath", relativePath)
                .put("queryParams", "temp_url_sig=" + signature)).toString();
    }
}
