package types;

/**
 * The state of a dialog of a conversation, in ConversationState's order (the message store's
 * queries read a dialog's state with ConversationState's ordinals).
 */
public enum DialogState {
    CLOSE,
    LOCKED,
    OPEN,
    PENDING,
    QUEUED
}
