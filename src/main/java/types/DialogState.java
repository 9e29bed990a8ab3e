package types;

/**
 * The state of a dialog of a conversation.
 */
public enum DialogState {
    OPEN,
    CLOSE,
    PENDING,
    QUEUED
}
