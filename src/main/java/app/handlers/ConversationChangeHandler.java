package app.handlers;

import org.json.JSONException;
import org.json.JSONObject;

import app.messaging3.ConversationChangeNotification;
import app.participant.ConversationChange;
import app.socket.ResponseHandler;
import data.ConversationInfo;
import data.DialogData;
import sdk.SdkContext;
import types.ConversationState;
import types.DialogState;

/**
 * Applies the server's conversation changes to the stored conversations: a conversation takes its
 * new state, and a closed one closes its main dialog (the dialog of the conversation's id).
 */
public class ConversationChangeHandler extends ResponseHandler {
    public final SdkContext sdkContext;

    public ConversationChangeHandler(SdkContext sdkContext) {
        this.sdkContext = sdkContext;
    }

    @Override
    public String getType() {
        return "cqm.ExConversationChangeNotification";
    }

    @Override
    public ConversationChangeNotification parse(JSONObject json) throws JSONException {
        return new ConversationChangeNotification(json);
    }

    @Override
    public boolean isRequestComplete(Object response) {
        for (ConversationChange change : ((ConversationChangeNotification) response).body.getChanges()) {
            ConversationInfo conversation = change == null ? null : sdkContext.conversationStore.getConversation(change.conversationId);
            if (conversation != null) {
                conversation.state = change.state;
                sdkContext.conversationStore.saveConversation(conversation);
            }
            DialogData dialog = change == null ? null : sdkContext.dialogStore.getDialogById(change.conversationId);
            if (dialog != null && change.state == ConversationState.CLOSE) {
                dialog.state = DialogState.CLOSE;
                sdkContext.dialogStore.saveDialog(dialog);
            }
        }
        return true;
    }
}
