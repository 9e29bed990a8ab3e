/*
 * Holds one shared empty SparseLongArray with no keys and no values.
 */
package collection.sparse;

public abstract class EmptySparseArrays {
    public static final SparseLongArray EMPTY = new SparseLongArray(0, new long[0], new Object[0]);

    public static final SparseLongArray getEmpty() {
        return EMPTY;
    }
}
