package sdk.core;

/**
 * <h1>Filters the participants of the conversation</h1>
 */

public enum ParticipantFilter {

    /**
     * Each constant carries a fixed int value, independent of its ordinal.
     */
    NONE(0),
    ALL(1),
    AGENT(2);
    public final int value;
    ParticipantFilter(int value) {
        this.value = value;
    }
};
