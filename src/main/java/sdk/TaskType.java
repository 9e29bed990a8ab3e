package sdk;

/**
 * The kinds of messaging-session tasks, named when a task reports its failure.
 */
public enum TaskType {
    QUERY_MESSAGES
}
