package app.connection;

/**
 * The steps of a brand's update flow (after the consumer's identity changed), named when a step
 * fails.
 */
public enum UpdateStep {
    UPDATE_CONVERSATION_FIELD
}
