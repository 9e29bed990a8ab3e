/*
 * Maps a boolean to TriState On or Off; Indeterminate is never produced.
 */
package util.tristate;

public abstract class TriStateConverter {
    public static final TriState fromBoolean(boolean value) {
        return value ? TriState.On : TriState.Off;
    }
}
