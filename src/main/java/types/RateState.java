package types;

/**
 * How far the consumer filled in the satisfaction survey.
 */
public enum RateState {
    FILLED,
    PARTIALLY_FILLED,
    SKIPPED
}
