package data;

/**
 * Conversation notifications of the messaging controller.
 */
public interface ConversationUtils {
}
