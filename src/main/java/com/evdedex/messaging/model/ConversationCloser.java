package com.evdedex.messaging.model;

import com.evdedex.infra.ICallback;

import data.ConversationInfo;
import data.DialogData;
import sdk.SdkContext;
import types.ConversationState;
import types.DialogState;

/**
 * Closes a conversation whose dialog the server closed: the dialog and its conversation are stored
 * as closed, and the target's messages still waiting to be sent fail.
 */
public class ConversationCloser {
    public final SdkContext sdkContext;

    public ConversationCloser(SdkContext sdkContext) {
        this.sdkContext = sdkContext;
    }

    public void close(String targetId, DialogData dialog, String dialogId, String assignedAgentId, boolean notify, ICallback callback) {
        dialog.state = DialogState.CLOSE;
        dialog.assignedAgentId = assignedAgentId;
        sdkContext.dialogStore.saveDialog(dialog);
        ConversationInfo conversation = sdkContext.conversationStore.getConversation(dialog.getConversationId());
        if (conversation != null) {
            conversation.state = ConversationState.CLOSE;
            sdkContext.conversationStore.saveConversation(conversation);
        }
        if (notify) {
            sdkContext.messages.closeConversationMessagesAsync(targetId);
        }
        if (callback != null) {
            callback.onSuccess(dialogId);
        }
    }
}
