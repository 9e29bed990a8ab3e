package app.parsing;

/**
 * A conversation change that could not be read from its notification.
 */
public class ChangeParseException extends Exception {
    public ChangeParseException(String message) {
        super(message);
    }
}
