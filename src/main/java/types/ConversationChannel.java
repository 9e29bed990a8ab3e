package types;

/**
 * The channel (time-to-respond type) a conversation is opened in.
 */
public enum ConversationChannel {
    NORMAL
}
