/*
 * Re-sends a file message that already exists in the database, identified by its event id, through
 * the image send path. Instead of inserting a row, addMessageToDbAndSend ignores its dialog id and
 * request, marks the stored message QUEUED, looks up its local row id, and passes that id with the
 * supplied file row id to the listener.
 */
package com.evdedex.messaging.commands;

import com.evdedex.messaging.model.ChatMessage;

import command.SendImageCommand;

import common.MessageData;

import sdk.SdkContext;

public class QueuedFileCommand extends SendImageCommand {

    public long fileRowId;

    public QueuedFileCommand(SdkContext appState, String remoteUrl, String thumbnailPath, String localFilePath, String conversationId,
                             String callId, String contentType, MessageData messageContext, String domainHost,
                             String eventId, long fileRowId) {
        super(appState, remoteUrl, thumbnailPath, localFilePath, conversationId, callId, contentType, messageContext, domainHost);
        this.fileRowId = fileRowId;
        // The overridden addMessageToDbAndSend finds the stored message by this id.
        this.eventId = eventId;
    }

    @Override
    public void addMessageToDbAndSend(String dialogId, MessageData request) {
        appState.messages.updateStateByEventIdAsync(eventId, ChatMessage.MessageState.QUEUED);
        // The listener is called from the lookup callback, not when the state update is issued.
        appState.messages.getMessageByEventIdCommand(eventId).setPostQueryCallback(message -> onRowResult(message.getLocalId())).execute();
    }

    public final void onRowResult(Long lMessageRowId) {
        messageRowId = lMessageRowId;//saving the rowId to update the db later.

        if (listener != null) {
            listener.onMessageAdded(messageRowId, fileRowId);
        }
    }
}
