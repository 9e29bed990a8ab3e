package command;

import com.evdedex.infra.Command;
import com.evdedex.infra.ICallback;

import com.evdedex.messaging.model.AmsConversations;

import app.request3.ResolveConversationRequest;
import app.socket.EventBus;
import data.ConversationInfo;
import types.ConversationState;

/**
 * Asks the server to resolve (close) a conversation; once it has, the stored conversation is
 * closed too. The callback gets the outcome.
 */
public class ResolveConversationCommand implements Command {
    public final AmsConversations conversationStore;
    public final String conversationId;
    public final String brandName;
    public ICallback<String, Throwable> callback;

    public ResolveConversationCommand(AmsConversations conversationStore, String conversationId, String brandName) {
        this.conversationStore = conversationStore;
        this.conversationId = conversationId;
        this.brandName = brandName;
    }

    public void setCallback(ICallback<String, Throwable> callback) {
        this.callback = callback;
    }

    @Override
    public void execute() {
        ResolveConversationRequest request = new ResolveConversationRequest(brandName, conversationId);
        request.setCallback(new ICallback<Object, Throwable>() {
            @Override
            public void onSuccess(Object result) {
                ConversationInfo conversation = conversationStore.getConversation(conversationId);
                if (conversation != null) {
                    conversation.state = ConversationState.CLOSE;
                    conversationStore.saveConversation(conversation);
                }
                if (callback != null) {
                    callback.onSuccess(String.valueOf(result));
                }
            }

            @Override
            public void onError(Throwable error) {
                if (callback != null) {
                    callback.onError(error);
                }
            }
        });
        EventBus.getInstance().send(request);
    }
}
