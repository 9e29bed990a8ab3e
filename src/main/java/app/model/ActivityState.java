package app.model;

/**
 * Whether the consumer's conversation screen is active or in the background.
 */
public enum ActivityState {
    ACTIVE,
    BACKGROUND
}
