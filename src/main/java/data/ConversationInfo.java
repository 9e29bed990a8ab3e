package data;

import android.database.Cursor;

import conversation.ConversationFailure;
import types.ConversationState;

/**
 * A conversation as the conversations table keeps it.
 */
public class ConversationInfo {
    public String conversationId;
    public String brandId;
    public String targetId;
    public ConversationState state;
    public String campaignId;
    public ConversationFailure failure;
    public long requestId;

    public ConversationInfo(String conversationId, String brandId, String targetId, ConversationState state) {
        this.conversationId = conversationId;
        this.brandId = brandId;
        this.targetId = targetId;
        this.state = state;
    }

    /** Reads a conversations row. */
    public ConversationInfo(Cursor cursor) {
        this(cursor.getString(cursor.getColumnIndex("conversation_id")), cursor.getString(cursor.getColumnIndex("brand_id")),
                cursor.getString(cursor.getColumnIndex("target_id")),
                ConversationState.values()[cursor.getInt(cursor.getColumnIndex("state"))]);
        this.campaignId = cursor.getString(cursor.getColumnIndex("campaign_id"));
        int failureIndex = cursor.getColumnIndex("failure");
        this.failure = cursor.isNull(failureIndex) ? null : ConversationFailure.values()[cursor.getInt(failureIndex)];
        this.requestId = cursor.getLong(cursor.getColumnIndex("request_id"));
    }

    public String getConversationId() {
        return conversationId;
    }

    public ConversationState getState() {
        return state;
    }

    public boolean isClosed() {
        return state == ConversationState.CLOSE;
    }

    public ConversationFailure getFailure() {
        return failure;
    }

    public String getCampaignId() {
        return campaignId;
    }
}
