package common;

/**
 * A message the consumer sends: the text as typed (sent to the server), the text kept and shown
 * (masked when it held sensitive data) and the notice shown for a masked message.
 */
public class MessageData {
    public String text;
    public final String originalText;
    public final boolean masked;
    public final String systemMessage;

    public MessageData(String originalText, String text, boolean masked, String systemMessage) {
        this.originalText = originalText;
        this.text = text;
        this.masked = masked;
        this.systemMessage = systemMessage;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getOriginalText() {
        return originalText;
    }

    public boolean isMasked() {
        return masked;
    }

    public String getSystemMessage() {
        return systemMessage;
    }
}
