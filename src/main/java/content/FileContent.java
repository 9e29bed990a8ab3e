package content;

import org.json.JSONObject;

/**
 * A shared file's message content: where the file store keeps it, its type and a small preview.
 */
public class FileContent extends MessageContent {
    public final String relativePath;
    public final String fileType;
    public final String preview;

    public FileContent(JSONObject json, String caption) {
        super(Kind.FILE, caption);
        this.relativePath = json.optString("relativePath", null);
        this.fileType = json.optString("fileType", null);
        this.preview = json.optString("preview", null);
    }

    public String getRelativePath() {
        return relativePath;
    }

    public String getFileType() {
        return fileType;
    }

    public String getPreview() {
        return preview;
    }
}
