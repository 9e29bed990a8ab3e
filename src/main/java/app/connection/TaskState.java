package app.connection;

/**
 * Progress of one task of a concurrent group.
 */
public enum TaskState {
    CREATED,
    STARTED,
    SUCCESS,
    FAILURE
}
