package com.evdedex.messaging.model;

import java.util.ArrayList;
import java.util.List;

import data.FileItem;
import data.UserData;

/**
 * The message store's listener while no conversation screen listens: the events go nowhere.
 */
public class DefaultMessagesListener implements AmsMessages.MessagesListener {
    @Override
    public int getMessageCount() {
        return 0;
    }

    @Override
    public void onTimeRangeUpdated(long startTime, long endTime) {
    }

    @Override
    public void onTimeRangeQueried(long startTime, long endTime) {
    }

    @Override
    public void clearDialog(String targetId) {
    }

    @Override
    public void onMessagesLoaded(ArrayList conversationItems) {
    }

    @Override
    public void onFileMessageAdded(String eventId, long messageRowId, FileItem fileItem) {
    }

    @Override
    public void onWelcomeAdded() {
    }

    @Override
    public void onConversationLoaded(UserData conversation) {
    }

    @Override
    public void onStateChanged(boolean isError) {
    }

    @Override
    public void onMessagesAdded(List conversationItems) {
    }

    @Override
    public void onLoadingFinished() {
    }

    @Override
    public void onSendFailed(int displayResId) {
    }

    @Override
    public void onLoadingStarted() {
    }

    @Override
    public void onNewMessage(ConversationItem conversationItem) {
    }

    @Override
    public void onMessagesCleared(String conversationId) {
    }

    @Override
    public void onMessageUpdated(ConversationItem conversationItem) {
    }
}
