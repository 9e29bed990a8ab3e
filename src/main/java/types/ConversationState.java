package types;

/**
 * The state of a conversation. The message store compares its dialogs' states with these ordinals
 * (an open dialog's lies beyond LOCKED), so DialogState keeps the same order.
 */
public enum ConversationState {
    CLOSE,
    LOCKED,
    OPEN,
    PENDING,
    QUEUED
}
