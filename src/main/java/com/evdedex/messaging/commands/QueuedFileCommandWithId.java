package com.evdedex.messaging.commands;

import com.evdedex.messaging.model.ChatMessage;

import command.SendAttachmentCommand;

import message.MessageContext;

import sdk.SdkContext;

/**
 * Requeues a stored attachment message by eventId and reuses its existing file row.
 */
public class QueuedFileCommandWithId extends SendAttachmentCommand {
    public long fileRowId;
    public QueuedFileCommandWithId(SdkContext appState, String remoteUrl, String thumbnailPath, String localFilePath, String conversationId,
                                   String callId, String contentType,String eventId, MessageContext message,
                                   long fileRowid) {

        super(appState, remoteUrl, thumbnailPath, localFilePath, conversationId, callId , contentType, message);
        this.fileRowId = fileRowid;
        this.eventId = eventId;
    }

    private void onRowResult(Long lMessageRowId) {
        messageRowId = lMessageRowId;//saving the rowId to update the db later.

        if (listener != null) {
            listener.onMessageAdded(messageRowId, fileRowId);
        }
    }

    @Override
    public void addMessageToDbAndSend(String dialogId, MessageContext request) {
        // Only the status changes; the row found by eventId keeps its dialog and time until
        // updateDialogId runs.
        appState.messageStore.updateStatusByEventId(eventId, ChatMessage.MessageStatus.QUEUED);
        appState.messageStore.getRowIdByEventId(eventId).onResult(this::onRowResult).start();
    }
}
