package app.participant;

/**
 * The content type of a published message, sent as its mime-type string.
 */
public enum ContentInfo {
    text_plain("text/plain"),
    text_structured_content("text/structured-content"),
    hosted_file("hosted/file"),
    forms_secure_submission("forms/secure-submission");

    public final String mimeType;

    ContentInfo(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getMimeType() {
        return mimeType;
    }

    /** The type whose mime type is given, or text_plain for an unknown or missing one. */
    public static ContentInfo fromString(String mimeType) {
        for (ContentInfo info : values()) {
            if (info.mimeType.equals(mimeType)) {
                return info;
            }
        }
        return text_plain;
    }
}
