package sdk.core;

/**
 * <h1>Filters the Conversation State</h1>
 */

public enum ConversationStateFilter {
    /**
     * The state of the conversation is OPEN.
     */
    OPEN,
    /**
     * The state of the conversation is CLOSE.
     */
    CLOSE,
    /**
     * Conversations in any state.
     */
    ALL
};
