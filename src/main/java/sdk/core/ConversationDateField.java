package sdk.core;

/**
 * Conversation date field used for filtering.
 */
public enum ConversationDateField {
    /**
     * Filters by the start date of the conversation
     */
    startConversationDate,


    /**
     * Filters by the end date of the conversation
     */
    endConversationDate
}
