package data;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import app.socket.Request2;
import types.DialogState;
import types.DialogType;

/**
 * A dialog of a conversation as the dialogs table keeps it; requests wait in it while it is
 * pending.
 */
public class DialogData {
    public String dialogId;
    public String conversationId;
    public String brandId;
    public String targetId;
    public String consumerId;
    public String assignedAgentId;
    public DialogType dialogType = DialogType.MAIN;
    public DialogState state;
    public final List<Request2> pendingRequests = new ArrayList<>();

    public DialogData(String dialogId, String conversationId, String brandId, String targetId, DialogState state) {
        this.dialogId = dialogId;
        this.conversationId = conversationId;
        this.brandId = brandId;
        this.targetId = targetId;
        this.state = state;
    }

    /** Reads a dialogs row. */
    public DialogData(Cursor cursor) {
        this(cursor.getString(cursor.getColumnIndex("dialog_id")), cursor.getString(cursor.getColumnIndex("conversation_id")),
                cursor.getString(cursor.getColumnIndex("brand_id")), cursor.getString(cursor.getColumnIndex("target_id")),
                DialogState.values()[cursor.getInt(cursor.getColumnIndex("state"))]);
        String type = cursor.getString(cursor.getColumnIndex("dialog_type"));
        this.dialogType = type == null ? DialogType.MAIN : DialogType.valueOf(type);
        this.consumerId = cursor.getString(cursor.getColumnIndex("consumer_id"));
        this.assignedAgentId = cursor.getString(cursor.getColumnIndex("assigned_agent_id"));
    }

    public String getDialogId() {
        return dialogId;
    }

    public String getConversationId() {
        return conversationId;
    }

    public String getBrandId() {
        return brandId;
    }

    public String getTargetId() {
        return targetId;
    }

    public String getConsumerId() {
        return consumerId;
    }

    public String getAssignedAgentId() {
        return assignedAgentId;
    }

    public DialogType getDialogType() {
        return dialogType;
    }

    public DialogState getState() {
        return state;
    }

    public boolean isOpen() {
        return state == DialogState.OPEN;
    }

    public List<Request2> getPendingRequests() {
        return pendingRequests;
    }
}
