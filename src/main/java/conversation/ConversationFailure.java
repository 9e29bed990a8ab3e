package conversation;

/**
 * Why a conversation could not go on.
 */
public enum ConversationFailure {
    TIMEOUT,
    SYSTEM
}
