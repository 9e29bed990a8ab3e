package app.chat.state;

/**
 * What a conversation row is bound to: its message and conversation.
 */
public class ViewHolderState {
    public final String messageId;
    public final String conversationId;

    public ViewHolderState(String messageId, String conversationId) {
        this.messageId = messageId;
        this.conversationId = conversationId;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getConversationId() {
        return conversationId;
    }
}
