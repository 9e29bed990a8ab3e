package data;

/**
 * The dialogs of the consumer's conversations, with the one that is active.
 */
public interface ConversationUtils {
    DialogData getActiveDialog();
}
