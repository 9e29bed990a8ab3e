/*
 * Exposes six getters that hand out the conversation and consumer stores, the messaging entry
 * point, the accounts controller, the conversation utilities and the error listener.
 */
package com.evdedex.messaging.controller.connection;

import com.evdedex.messaging.IMessaging;

import app.controller.AccountsController;
import app.controller.ErrorListener;

import data.ConsumerStore;
import data.ConversationStore;
import data.ConversationUtils;

/**
 * Gives access to the messaging components.
 */
public interface MessagingStateMachineInterface {

    ConversationStore getConnectionState();

    ConsumerStore getConnectionInfo();

    IMessaging getMessaging();

    AccountsController getRepository();

    ConversationUtils getNotifier();

    ErrorListener getExecutor();
}
