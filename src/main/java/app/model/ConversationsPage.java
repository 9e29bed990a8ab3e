package app.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import data.ConversationData;
import types.ConversationState;

/**
 * One page of the message history's conversation list: {"total", "nextToken" (the next page's URL,
 * empty on the last page), "conversations": [{"conversationId", "state"}]}.
 */
public class ConversationsPage {
    public final ArrayList<ConversationData> conversations = new ArrayList<>();
    public final int total;
    public final String nextToken;

    public ConversationsPage(String json) throws JSONException {
        JSONObject page = new JSONObject(json);
        total = page.optInt("total");
        nextToken = page.optString("nextToken");
        JSONArray list = page.getJSONArray("conversations");
        for (int i = 0; i < list.length(); i++) {
            ConversationData conversation = new ConversationData();
            conversation.conversationId = list.getJSONObject(i).getString("conversationId");
            conversation.state = ConversationState.valueOf(list.getJSONObject(i).optString("state", "CLOSE"));
            conversations.add(conversation);
        }
    }

    public ArrayList<ConversationData> getConversations() {
        return conversations;
    }

    public int getTotal() {
        return total;
    }
}
