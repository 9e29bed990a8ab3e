package types;

/**
 * The kind of a dialog of a conversation: the main dialog, or the survey after it.
 */
public enum DialogType {
    MAIN,
    POST_SURVEY
}
