/*
 * Re-sends an already stored voice message through the voice send path, passing its size to the
 * parent. addMessageToDbAndSend ignores its arguments, marks the stored message QUEUED, fetches
 * its local row id, and reports it together with fileRowId to the listener.
 */
package com.evdedex.messaging.commands;

import com.evdedex.messaging.model.ChatMessage;

import command.SendVoiceMessageCommand;

import common.MessageData;

import sdk.SdkContext;

public class QueuedFileCommandWithSize extends SendVoiceMessageCommand {

    public long fileRowId;

    public QueuedFileCommandWithSize(SdkContext appState, String url, String thumbnailPath, String localFilePath, String conversationId, String callId,
                                     String contentType, MessageData messageContext, long fileRowId, String size, String voiceMessageId) {
        super(appState, url, thumbnailPath, localFilePath, conversationId, callId, contentType, messageContext, size);
        this.fileRowId = fileRowId;
        // The voice message id acts as the event id used to find the stored row.
        this.eventId = voiceMessageId;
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
        // The state update and the lookup are issued separately; only the lookup's callback
        // reaches onRowResult.
        appState.messages.getMessageByEventIdCommand(eventId).setPostQueryCallback(message -> onRowResult(message.getLocalId())).execute();
    }
}
