/*
 * Two kinds, SOURCE and BINARY; getAll builds a new array on each call.
 */
package app.javatypes;

public enum SourceKind {
    SOURCE,
    BINARY;

    public static final SourceKind[] getAll() {
        return new SourceKind[]{SOURCE, BINARY};
    }
}
