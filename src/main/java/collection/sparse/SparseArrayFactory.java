package collection.sparse;

public abstract class SparseArrayFactory {
    /**
     * Delegates to EmptySparseArrays.getEmpty() on every call and adds nothing else.
     */
    public static final SparseLongArray emptyMap() {
        return EmptySparseArrays.getEmpty();
    }
}
