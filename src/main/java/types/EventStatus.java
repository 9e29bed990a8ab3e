package types;

/**
 * The delivery status the consumer reports for agent messages.
 */
public enum EventStatus {
    ACCEPT,
    READ,
    ACTION,
    VIEWED,
    SUBMITTED,
    ERROR,
    ABORTED
}
