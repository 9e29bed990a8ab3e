package com.evdedex.messaging.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.evdedex.infra.database.DataBaseCommand;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import conversation.ConversationFailure;
import data.ConversationData;
import data.ConversationInfo;
import data.ConversationStore;
import database.DataBaseTable;
import app.logging.Logger;
import types.ConversationState;

/**
 * The consumer's conversations (table "conversations").
 */
public class AmsConversations extends DataBaseTable implements ConversationStore {

    /** The ids of the new-conversation requests that wait for the server's answer. */
    public final Set<Long> pendingRequests = Collections.synchronizedSet(new HashSet<>());

    public AmsConversations() {
        super("conversations");
    }

    public ConversationInfo getConversation(String conversationId) {
        try (Cursor cursor = getDataBaseManager().rawQuery("SELECT * FROM conversations WHERE conversation_id = ? LIMIT 1", conversationId)) {
            return cursor.moveToFirst() ? new ConversationInfo(cursor) : null;
        }
    }

    public boolean hasOpenConversation(String conversationId) {
        ConversationInfo conversation = getConversation(conversationId);
        return conversation != null && conversation.getState() == ConversationState.OPEN;
    }

    /** The target's newest conversation that is not closed, or null. */
    public ConversationInfo getActiveConversation(String targetId) {
        try (Cursor cursor = getDataBaseManager().rawQuery("SELECT * FROM conversations WHERE target_id = ? AND state != ? ORDER BY _id DESC LIMIT 1",
                targetId, ConversationState.CLOSE.ordinal())) {
            return cursor.moveToFirst() ? new ConversationInfo(cursor) : null;
        }
    }

    /** Makes sure the target has a conversation row while an agent talks to it. */
    public void ensureConversation(String targetId) {
        if (getActiveConversation(targetId) == null) {
            Logger.instance.debug("AmsConversations", "ensureConversation: no open conversation stored for the target");
        }
    }

    /** True when no conversation is open, so a welcome message is due. */
    public DataBaseCommand<Boolean> getWelcomeStateCommand() {
        return new DataBaseCommand<>(() -> {
            try (Cursor cursor = getDataBaseManager().rawQuery("SELECT _id FROM conversations WHERE state != ? LIMIT 1",
                    ConversationState.CLOSE.ordinal())) {
                return !cursor.moveToFirst();
            }
        });
    }

    /** Stores the conversation, replacing the row of the same id. */
    public void saveConversation(ConversationInfo conversation) {
        ContentValues values = new ContentValues();
        values.put("conversation_id", conversation.conversationId);
        values.put("brand_id", conversation.brandId);
        values.put("target_id", conversation.targetId);
        values.put("state", conversation.state.ordinal());
        values.put("campaign_id", conversation.campaignId);
        values.put("failure", conversation.failure == null ? null : conversation.failure.ordinal());
        values.put("request_id", conversation.requestId);
        getDataBaseManager().insertOrUpdate(values, values, "conversation_id = ?", new String[]{conversation.conversationId});
    }

    @Override
    public void clearSession(String brandId, boolean force) {
        getDataBaseManager().delete(force ? "brand_id = ?" : "brand_id = ? AND state = ?",
                force ? new String[]{brandId} : new String[]{brandId, String.valueOf(ConversationState.CLOSE.ordinal())});
    }

    public void addNewConversationRequest(long requestId) {
        pendingRequests.add(requestId);
    }

    /** Stores a conversation that the server has not created yet, named by the request that asks for it. */
    public void createPendingConversation(String targetId, String brandId, long requestId) {
        ConversationInfo conversation = new ConversationInfo("TEMP_CONVERSATION", brandId, targetId, ConversationState.PENDING);
        conversation.requestId = requestId;
        saveConversation(conversation);
    }

    /**
     * Records the outcome of the request that asked for the conversation: a refused request closes
     * the conversation it created, as failed.
     */
    public DataBaseCommand<Integer> updateConversation(ConversationData data, boolean success) {
        return new DataBaseCommand<>(() -> {
            pendingRequests.remove(data.requestId);
            if (success) {
                return 0;
            }
            ContentValues values = new ContentValues();
            values.put("state", ConversationState.CLOSE.ordinal());
            values.put("failure", ConversationFailure.SYSTEM.ordinal());
            return getDataBaseManager().update(values, "request_id = ?", new String[]{String.valueOf(data.requestId)});
        });
    }

    /** The server created the pending conversation: it takes the server's id and opens. */
    public void openPendingConversation(String conversationId) {
        ContentValues values = new ContentValues();
        values.put("conversation_id", conversationId);
        values.put("state", ConversationState.OPEN.ordinal());
        getDataBaseManager().update(values, "conversation_id = ?", new String[]{"TEMP_CONVERSATION"});
    }
}
