/*
 * Re-sends an already stored file message through the attachment send path, located by the given
 * event id. addMessageToDbAndSend adds nothing to the database: it sets the stored message to
 * QUEUED, reads its local row id, and reports that id with fileRowId to the listener.
 */
package com.evdedex.messaging.commands;

import com.evdedex.messaging.model.ChatMessage;

import command.SendAttachmentCommand;

import common.MessageData;

import sdk.SdkContext;

public class QueuedFileCommandWithId extends SendAttachmentCommand {
    public long fileRowId;
    public QueuedFileCommandWithId(SdkContext appState, String remoteUrl, String thumbnailPath, String localFilePath, String conversationId,
                                   String callId, String contentType,String eventId, MessageData message,
                                   long fileRowid) {

        super(appState, remoteUrl, thumbnailPath, localFilePath, conversationId, callId , contentType, message);
        this.fileRowId = fileRowid;
        // The given event id replaces the parent's, so the lookup below targets the existing
        // message.
        this.eventId = eventId;
    }

    private void onRowResult(Long lMessageRowId) {
        messageRowId = lMessageRowId;//saving the rowId to update the db later.

        if (listener != null) {
            listener.onMessageAdded(messageRowId, fileRowId);
        }
    }

    @Override
    public void addMessageToDbAndSend(String dialogId, MessageData request) {
        appState.messages.updateStateByEventIdAsync(eventId, ChatMessage.MessageState.QUEUED);
        // The row id reaches onRowResult only through this query's callback.
        appState.messages.getMessageByEventIdCommand(eventId).setPostQueryCallback(message -> onRowResult(message.getLocalId())).execute();
    }
}
