/*
 * Declares the contract for sending text to a conversation and asking whether a call's
 * conversation is open.
 */
package com.evdedex.messaging;

import app.model.ActivityState;

import sdk.ServiceFault;

public interface IMessaging {
    ServiceFault sendMessage(final String conversationId, final String text, final ActivityState activityState);

    boolean isConversationOpen(final String callId);
}
