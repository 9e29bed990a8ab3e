/*
 * Reads the active dialog from ConversationUtils and, only when its state is OPEN, sends a
 * ChatStateChangeRequest on the EventBus. The request carries the stored conversation id, the
 * dialog's id and consumer id, and the given ActivityState. With no active dialog, or one in any
 * other state, nothing is sent.
 */
package command;

import com.evdedex.infra.Command;

import app.model.ActivityState;
import app.request3.ChatStateChangeRequest;
import app.socket.EventBus;

import data.ConversationUtils;
import data.DialogData;

import types.DialogState;

/**
 * Sends the consumer's chat state in case the active dialog is in open state.
 */
public class DialogOpenCommand implements Command {

    public final ConversationUtils conversationUtils;
    public String conversationId;
    public ActivityState chatState;

    public DialogOpenCommand(ConversationUtils conversationUtils, String conversationId, ActivityState chatState) {
        this.conversationUtils = conversationUtils;
        this.conversationId = conversationId;
        this.chatState = chatState;
    }

    @Override
    public void execute() {
        DialogData dialog = conversationUtils.getActiveDialog();

        if (null != dialog) {
            if (dialog.getState() == DialogState.OPEN) {
                // The conversation id comes from the constructor, not from the dialog, and the two
                // are not checked against each other.
                ChatStateChangeRequest request = new ChatStateChangeRequest(conversationId, dialog.getDialogId(), dialog.getConsumerId(), chatState);
                EventBus.getInstance().send(request);
            }
        }
    }

}
