package result;

/**
 * The one value that a call returns when it has no result.
 */
public final class EmptyResult {
    public static final EmptyResult INSTANCE = new EmptyResult();

    private EmptyResult() {
    }
}
