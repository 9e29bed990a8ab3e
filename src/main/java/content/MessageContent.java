package content;

import org.json.JSONObject;

/**
 * The content of a message event: plain text, or a JSON body (a shared file, a secure-form
 * invitation or submission) whose caption is its text.
 */
public class MessageContent {

    public enum Kind {
        TEXT,
        FILE,
        FORM_INVITATION,
        FORM_SUBMISSION
    }

    public final Kind kind;
    public final String text;

    public MessageContent(Kind kind, String text) {
        this.kind = kind;
        this.text = text;
    }

    public Kind getKind() {
        return kind;
    }

    public String getText() {
        return text;
    }

    /**
     * Reads the event's "message" value: a string is text; an object is structured content (its
     * JSON is the text), or a file or a form by its content type, with its caption (or title) as the text.
     */
    public static MessageContent parse(String contentType, Object message) {
        if (!(message instanceof JSONObject)) {
            return message == null ? null : new MessageContent(Kind.TEXT, message.toString());
        }
        JSONObject json = (JSONObject) message;
        if ("text/structured-content".equals(contentType)) {
            return new MessageContent(Kind.TEXT, json.toString());
        }
        String text = json.optString("caption", json.optString("title"));
        if ("hosted/file".equals(contentType)) {
            return new FileContent(json, text);
        } else if ("forms/secure-invitation".equals(contentType)) {
            return new FormInvitation(json, text);
        } else if ("forms/secure-submission".equals(contentType)) {
            return new FormSubmission(json, text);
        }
        return new MessageContent(Kind.TEXT, text);
    }
}
