/*
 * Wraps a ValueSource in a new SetImpl and returns it as a raw Set.
 */
package app.collections2;

import java.util.Set;

import app.collections.ValueSource;

public abstract class SetFactory {
    public SetFactory() {
    }

    public static final Set asSet(ValueSource source) {
        return new SetImpl(source);
    }
}
