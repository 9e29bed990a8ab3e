package util.tristate;

/**
 * Three possible states: on, off or indeterminate.
 */

public enum TriState {
    On,
    Off,
    Indeterminate;

    TriState() {
    }

    /**
     * Builds a new array on each call, so callers may change it freely.
     */
    public static final TriState[] allStates() {
        return new TriState[]{On, Off, Indeterminate};
    }
}
