package messages;

import com.evdedex.api.request.message.PublishMessage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A hosted-file message body: the file's caption, where the file store keeps it, its type and
 * its preview (the thumbnail as a data URI).
 */
public class FilePublishMessage implements PublishMessage {
    public final String caption;
    public final String relativePath;
    public final String fileType;
    public final String preview;

    public FilePublishMessage(String caption, String relativePath, String fileType, String preview) {
        this.caption = caption;
        this.relativePath = relativePath;
        this.fileType = fileType;
        this.preview = preview;
    }

    @Override
    public Object getMessage() {
        try {
            return new JSONObject().put("caption", caption).put("relativePath", relativePath)
                    .put("fileType", fileType).put("preview", preview);
        } catch (JSONException e) {
            return null;
        }
    }
}
