/*
 * Declares what a message loader offers: building load commands for a query type, action, size and
 * date range, loading or clearing one dialog's messages, reporting whether loading runs or more
 * messages remain, and resetting loader, quick-reply and badge state.
 */
package com.evdedex.messaging.model;

import com.evdedex.infra.database.DataBaseCommand;

import data.QuickRepliesHolder;
import data.UserData;

public interface AmsMessagesLoaderProvider {

    DataBaseCommand createLoadCommand(AmsMessages.QueryType queryType, String action, int size, long minDate, long maxDate);

    UserData getMessageLoader(String dialogId);

    void stopLoading();

    boolean hasMoreMessages();

    QuickRepliesHolder getLoaderState(String dialogId);

    void resetLoader();

    String resolveDialogId(String dialogId);

    void clearMessages(String dialogId);

    void loadMessages(AmsMessages.MessagesListener messagesListener, AmsMessages.QueryType queryType, String dialogId);

    void release();

    boolean isLoading();

    void resetQuickRepliesMessageHolder();

    void clearBadgeCount(String brandId);
}
