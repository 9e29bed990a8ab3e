package com.evdedex.messaging.model;

import sdk.SdkContext;

/**
 * Helpers of the message model.
 */
public abstract class a_2 {
    /** After the server took a message of the conversation, its rows are refreshed. */
    public static void t(SdkContext sdkContext, String conversationId) {
        sdkContext.messages.refreshConversation(sdkContext.resolveConversationId(conversationId));
    }
}
