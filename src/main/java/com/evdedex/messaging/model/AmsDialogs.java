package com.evdedex.messaging.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.evdedex.infra.database.DataBaseCommand;

import app.socket.Request2;
import data.ConversationUtils;
import data.DialogData;
import database.DataBaseTable;
import java.util.ArrayList;
import java.util.List;
import types.DialogState;

/**
 * The dialogs of the consumer's conversations (table "dialogs"); the active dialog is the newest
 * one that is not closed.
 */
public class AmsDialogs extends DataBaseTable implements ConversationUtils {
    public volatile DialogData activeDialog;

    public AmsDialogs() {
        super("dialogs");
    }

    @Override
    public DialogData getActiveDialog() {
        DialogData dialog = activeDialog;
        if (dialog != null && dialog.getState() != DialogState.CLOSE) {
            return dialog;
        }
        try (Cursor cursor = getDataBaseManager().rawQuery("SELECT * FROM dialogs WHERE state != ? ORDER BY _id DESC LIMIT 1",
                DialogState.CLOSE.ordinal())) {
            activeDialog = cursor.moveToFirst() ? new DialogData(cursor) : null;
        }
        return activeDialog;
    }

    /** Loads the target's active dialog from the table when none is held. */
    public void ensureDialog(String targetId) {
        if (activeDialog == null) {
            try (Cursor cursor = getDataBaseManager().rawQuery("SELECT * FROM dialogs WHERE target_id = ? AND state != ? ORDER BY _id DESC LIMIT 1",
                    targetId, DialogState.CLOSE.ordinal())) {
                if (cursor.moveToFirst()) {
                    activeDialog = new DialogData(cursor);
                }
            }
        }
    }

    public DialogData getDialogById(String dialogId) {
        try (Cursor cursor = getDataBaseManager().rawQuery("SELECT * FROM dialogs WHERE dialog_id = ? LIMIT 1", dialogId)) {
            return cursor.moveToFirst() ? new DialogData(cursor) : null;
        }
    }

    /** Reads the dialog of the id on the SDK's database thread (null when none is stored). */
    public DataBaseCommand<DialogData> loadDialog(String dialogId) {
        return new DataBaseCommand<>(() -> getDialogById(dialogId));
    }

    /** Stores the dialog (replacing the row of the same id); an open or pending one becomes the active dialog. */
    public void saveDialog(DialogData dialog) {
        ContentValues values = new ContentValues();
        values.put("dialog_id", dialog.dialogId);
        values.put("conversation_id", dialog.conversationId);
        values.put("brand_id", dialog.brandId);
        values.put("target_id", dialog.targetId);
        values.put("dialog_type", dialog.dialogType.name());
        values.put("state", dialog.state.ordinal());
        values.put("consumer_id", dialog.consumerId);
        values.put("assigned_agent_id", dialog.assignedAgentId);
        getDataBaseManager().insertOrUpdate(values, values, "dialog_id = ?", new String[]{dialog.dialogId});
        if (dialog.state != DialogState.CLOSE) {
            activeDialog = dialog;
        } else if (activeDialog != null && dialog.dialogId.equals(activeDialog.dialogId)) {
            activeDialog = null;
        }
    }

    /** Stores the dialog of a conversation the server has not created yet; it is the active dialog meanwhile. */
    public void createPendingDialog(String targetId, String brandId, long requestId) {
        saveDialog(new DialogData("TEMP_DIALOG", "TEMP_CONVERSATION", brandId, targetId, DialogState.PENDING));
    }

    /**
     * The server created the conversation: the pending dialog takes its id (a conversation's main
     * dialog has the conversation's id) and opens. Returns the requests the pending dialog held.
     */
    public synchronized List<Request2> openPendingDialog(String conversationId) {
        ContentValues values = new ContentValues();
        values.put("dialog_id", conversationId);
        values.put("conversation_id", conversationId);
        values.put("state", DialogState.OPEN.ordinal());
        getDataBaseManager().update(values, "dialog_id = ?", new String[]{"TEMP_DIALOG"});
        DialogData pending = activeDialog;
        activeDialog = null;
        return pending != null && "TEMP_DIALOG".equals(pending.dialogId) ? pending.getPendingRequests() : new ArrayList<>();
    }
}
