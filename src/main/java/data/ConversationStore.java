package data;

/**
 * The stored conversations of each brand; a session clear removes a brand's stored conversation
 * data.
 */
public interface ConversationStore {
    void clearSession(String brandId, boolean force);
}
