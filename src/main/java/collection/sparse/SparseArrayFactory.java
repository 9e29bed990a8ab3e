package collection.sparse;

public abstract class SparseArrayFactory {
    /**
     * Delegates to ViewUtils.Companion.empty() on every call and adds nothing else.
     */
    public static final ViewUtils emptyMap() {
        return ViewUtils.Companion.empty();
    }
}
