package types;

/**
 * The state of a conversation.
 */
public enum ConversationState {
    OPEN,
    CLOSE,
    LOCKED,
    PENDING,
    QUEUED
}
