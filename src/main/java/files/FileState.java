package files;

/**
 * The state of a shared file's transfer; the files table stores its ordinal.
 */
public abstract class FileState {
    public enum LoadStatus {
        NOT_STARTED,
        PROCESSING,
        REQUESTING_URL,
        DOWNLOADING,
        COMPLETED,
        FAILED,
        TOKEN_EXPIRED,
        UPLOADING,
        PREVIEW_ERROR
    }
}
